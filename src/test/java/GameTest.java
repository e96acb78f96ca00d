import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: the phone's runtime loads Hero, which shows its first screen. */
public class GameTest {

	@Test
	public void startsOnTheLoginScreen() throws Exception {
		Hero hero = Play.start();
		Play.until("the start screen shown", () -> Play.current() == hero.startScreen);
		assertEquals(100, hero.startScreen.screenMode);
	}
}
