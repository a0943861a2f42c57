package com.tellevex.tasdigh;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestBase {

    @Test
    public void guestStartEndsOnTheDashboard() throws Exception {
        DashboardActivity dashboard = startApp();
        assertTrue(PrefsHelper.isSessionMissing());
        assertTrue(textOf(dashboard.getWindow().getDecorView()).contains("میز کار"));
    }
}
