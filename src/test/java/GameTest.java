import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest {

	@Test
	public void startReachesMainMenu() throws Exception {
		Host.start(false);
		
		Host.waitState(2);
	}
}
