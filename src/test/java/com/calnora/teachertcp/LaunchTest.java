package com.calnora.teachertcp;

import android.app.Activity;

import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.ralvonia.calnora.calnora.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The start opens login without a saved user and the scan screen with one. */
public class LaunchTest extends AppTest {

    @Test
    public void startRoutesBySavedUser() throws Exception {
        assertEquals(LoginActivity.class, start().getClass());
        saveUser(1);
        Activity scan = start();
        assertEquals(CalnoRaScanActivity.class, scan.getClass());
        scan.onBackPressed(); // stops the UDP client as the app does
    }
}
