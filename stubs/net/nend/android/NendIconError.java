// Stand-in for the nend ad SDK's icon error, which the failure listener receives.
package net.nend.android;

public class NendIconError {
}
