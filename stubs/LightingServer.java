// Stand-in for the lighting control server on TCP port 2431, not the real one: it prints each line
// that it receives, answers status requests and counts commands. Run: java stubs/LightingServer.java
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class LightingServer {
    static final List<OutputStream> watchers = new ArrayList<>();
    static int commands;
    static String last = "";

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(2431);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    // A first line "0" asks for status until the connection closes; any other line is a command
    static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null)
                return;
            System.out.println("received: " + line);
            synchronized (watchers) {
                if (!line.equals("0")) {
                    commands++;
                    last = line;
                    watchers.forEach(LightingServer::send);
                    return;
                }
                watchers.add(s.getOutputStream());
                send(s.getOutputStream());
            }
            while ((line = in.readLine()) != null)
                System.out.println("received: " + line);
            synchronized (watchers) {
                watchers.remove(s.getOutputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Status cut or padded to 27 ASCII characters, then the 28 that ControlScreen cuts: 55 bytes
    static void send(OutputStream out) {
        String status = (commands + " commands, last: " + last).replaceAll("[^ -~]", "?");
        try {
            out.write(String.format("%-27.27s%28s", status, "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
