package com.fenvenix.nicolaudiescenelauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    // Starts the screen as Android does, with this machine as the server
    static ActivityController<ControlScreen> start() {
        return Robolectric.buildActivity(ControlScreen.class, new Intent().putExtra("", "127.0.0.1")).setup();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, idling the main looper so updates posted there
     * run; it returns the text even on timeout, so the caller's assertEquals reports what was
     * actually shown.
     */
    static String shown(ControlScreen screen, String prefix) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.message.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.message.getText().toString();
    }

    @Test
    public void statusMessagesShowUntilTheServerCloses() throws Exception {
        // try-with-resources closes the listener, freeing port 2431 for the later tests.
        try (ServerSocket server = new ServerSocket(2431)) {
            ControlScreen screen = start().get();
            Socket socket = server.accept();
            // Caps each read at 5 s, so a screen that never sends makes the test fail with
            // SocketTimeoutException instead of hanging.
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // The screen opens with a "0" line, then an empty one.
            assertEquals("0", in.readLine());
            assertEquals("", in.readLine());
            for (String status : new String[] {"Scene 1 on", "Scène 2 on"}) {
                // Each record is the status followed by 28 filler characters that the screen must
                // drop; "Scène" holds a two-byte UTF-8 character, so the text matches only if the
                // screen decodes UTF-8.
                socket.getOutputStream().write((status + "28 characters that are cut..").getBytes("UTF-8"));
                assertEquals(status, shown(screen, status));
            }
            // A partial record, then end of stream; read() returning -1 shows the screen then
            // closed its side.
            socket.getOutputStream().write("cut".getBytes());
            socket.shutdownOutput();
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void recreatedScreenKeepsTheServerAddress() throws Exception {
        // recreate() destroys and rebuilds the activity, and the static ip_address must still hold
        // the address afterwards.
        start().recreate();
        assertEquals("127.0.0.1", ControlScreen.ip_address);
    }

    @Test
    public void buttonsSendTheirCommands() throws Exception {
        Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LightingServer.java")
                .inheritIO().start();
        try {
            for (int i = 0; i < 100; i++) {
                try {
                    new Socket("127.0.0.1", 2431).close();
                    break;
                } catch (IOException e) {
                    Thread.sleep(50);
                }
            }
            ControlScreen screen = start().get();
            // The buttons are siblings of the message view, at positions 1 and 2.
            ViewGroup buttons = (ViewGroup) screen.message.getParent();
            buttons.getChildAt(1).performClick();
            buttons.getChildAt(2).performClick();
            assertEquals("2 commands, last:", shown(screen, "2").trim());
        } finally {
            // waitFor lets the process exit, so port 2431 is released before the test returns.
            standIn.destroy();
            standIn.waitFor();
        }
    }
}
