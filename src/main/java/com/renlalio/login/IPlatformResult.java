/*
 * Callbacks reporting a login outcome and asking to close the game.
 */
package com.renlalio.login;

public interface IPlatformResult {

	public void loginResult(boolean isSuccess,String msg,String infos,String platform);
	
	public void closeGame();
	
}
