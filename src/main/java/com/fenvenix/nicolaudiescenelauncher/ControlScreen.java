/*
 * Connects to a server at a fixed port and keeps that connection open on a background thread,
 * decoding each chunk it receives, trimming it and posting it to the on-screen message view.
 * Button taps go through trigger, which turns the tapped view's tag into a command string and
 * sends it on a short-lived connection of its own. The server address is kept in a static field so
 * the reader thread, each sender thread and the next activity instance all see it.
 */
package com.fenvenix.nicolaudiescenelauncher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class ControlScreen extends AppCompatActivity {
    TextView message;
    /**
     * Written in onCreate before any thread starts, then only read by the reader and sender
     * threads.
     */
    static String ip_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_screen);
        message = findViewById(R.id.message);
        // A fresh launch takes the address from the intent extras; a recreated activity takes it
        // from the bundle written in onSaveInstanceState, so it survives rotation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                ip_address= null;
            } else {
                ip_address= extras.getString("");
            }
        } else {
            ip_address= (String) savedInstanceState.getSerializable("");
        }

        // Each read returns at most 55 bytes, so a longer server message arrives over several
        // reads and is shown in pieces, each one replacing the last.
        final byte[] buffer = new byte[55];
        // Reads server status messages and shows them until the connection ends
        Thread thread = new Thread() {
            @Override
            public void run() {
                Socket clientSocket = null;
                try {
                    // If the connection fails, the thread ends here and the message view keeps its
                    // layout text.
                    clientSocket = new Socket(ip_address, 2431);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                InputStream is = null;
                try {
                    is = clientSocket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PrintWriter pw = null;
                try {
                    pw = new PrintWriter(clientSocket.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The 0 and the blank line are flushed together so the server gets them before the
                // loop below blocks on its first read.
                pw.println(0);
                pw.println();
                pw.flush();
                int read;
                try {
                    while(true) {
                        // Blocks until bytes arrive; -1 means the server closed the stream, which
                        // ends the loop.
                        read = is.read(buffer);
                        if(read == -1)
                            break;
                        String output = new String(buffer, 0, read, "UTF-8").replace("", "");
                        // Drops the last 28 characters: a 40-character chunk shows its first 12,
                        // and a chunk of 28 or fewer becomes empty because Math.max keeps the end
                        // index from going negative.
                        output = output.substring(0, Math.max(0, output.length() - 28));
                        final String finalOutput = output;
                        // Views may only be changed on the UI thread, so the text is posted there
                        // instead of being set from this socket thread.
                        ControlScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                message.setText(finalOutput);
                                System.out.print(finalOutput);
                            }
                        });
                        System.out.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Reached both after a normal end of stream and after a read error.
                    clientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putSerializable("", ip_address);
    }

    // Maps the tapped view's tag to a command and sends it over a new connection
    public void trigger (View v) {

        String cmd = "";
        // Every view wired to trigger needs a tag, or toString throws here.
        String tag = v.getTag().toString();

        // The checks do not stop at a match, so if several tags matched, the last one would
        // decide; an unmatched tag sends cmd's starting value.
        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        if (tag.equals("")) {
            cmd = "";
        }

        final String finalCmd = cmd;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each tap opens its own connection, separate from the status connection held
                    // by the reader thread.
                    Socket socket = new Socket(ip_address, 2431);
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    socket.getInputStream();
                    out.println(finalCmd);
                    out.flush();
                    // The writer already flushes on println because auto-flush is on; closing it
                    // also closes the socket's output stream before the socket itself is closed.
                    out.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
