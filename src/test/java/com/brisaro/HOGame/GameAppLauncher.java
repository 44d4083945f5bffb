/*
 * Starts GameApp once through Robolectric's full create, start and resume setup, with log output
 * sent to standard output so the game's log can be read.
 */
package com.brisaro.HOGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of starting the game: launches GameApp in Robolectric with its log on the console.
 * Run with: mvn -q test -Dtest=GameAppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppLauncher {
	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(GameApp.class).setup();
	}
}
