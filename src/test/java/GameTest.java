import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts Hero in MicroEmulator headless, as the phone's runtime would, and drives it. */
public class GameTest {

	static Hero hero;

	@BeforeClass
	public static void start() throws Exception {
		if (hero != null)
			return;
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Hero" });
		hero = waitFor(() -> Hero.instance != null && Hero.instance.startScreen != null ? Hero.instance : null);
	}

	interface Probe<T> {
		T get();
	}

	static <T> T waitFor(Probe<T> probe) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T t = probe.get();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void startsOnTheLoginScreen() {
		assertNotNull(hero);
		assertEquals(100, hero.startScreen.screenMode);
	}
}
