/*
 * Ad plugins answer these four calls: create, remove, set four margins, show or hide.
 */
package com.talsavia.unityplugin.ad;

/**
 * The calls that Unity makes on every ad plugin.
 */
public interface CpcPluginInterface {

	public void Init();

	public void Destroy();

	public void SetMargins(int left,int top,int right,int bottom);

	public void SetVisibility(boolean visibility);

}
