package com.lanveria;

/**
 * What the shared code asks of the game: the application (LanveriaApplication) implements it
 * and hands it to CommonController.
 */
public interface CommonInterface {

	void Login(String loginType);

	void Logout(String type);

	/**
	 * getUUID and getAdMobVideoLoaded return nothing, so any result they produce must come back by
	 * some other path.
	 */
	void getUUID();

	void writeUserPreference();

	void Pay(String goodID);

	String getFbAppID();

	Class<?> getGameActivityClass();

	String getPATH_UPDATE_LUA();

	int getShareIcon();

	void ExitGame(String share);

	void share(int type, String content);

	void gcmJump();

	void fbJump();

	String getBackupData();

	String getUUIDAndSetBackup();

	void showAdMobRewardVideo();

	void getAdMobVideoLoaded();
}
