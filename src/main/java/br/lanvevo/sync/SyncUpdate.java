/*
 * Holds a helper's answer on whether local data needs refreshing. NO() leaves both versions at 0,
 * while YES stores the app and server versions with hasUpdate set.
 */
package br.lanvevo.sync;

public class SyncUpdate {
	public boolean hasUpdate;
	public int appVersion;
	public int serverVersion;
	public static SyncUpdate NO() {
		SyncUpdate s = new SyncUpdate();
		s.hasUpdate = false;
		return s;
	}
	public static SyncUpdate YES(int appVersion, int serverVersion) {
		SyncUpdate s = new SyncUpdate();
		s.hasUpdate = true;
		s.appVersion = appVersion;
		s.serverVersion = serverVersion;
		return s;
	}
}
