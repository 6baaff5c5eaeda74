// Stand-in for the property web service's GetDeepSearchResults call, answering from records.csv beside it.
package propertyservice;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;

public class PropertyServiceStub {

    static String key(String text) {
        return text.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    public static HttpServer start() throws Exception {
        List<String> records = Files.readAllLines(Paths.get("stubs/propertyservice/records.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webservice/GetDeepSearchResults.htm", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
            }
            // A miss here gives plain text, and a match gives only a bare finishedSqFt element,
            // whereas the real service replies with a full XML document carrying a message code.
            String body = "Error: no match";
            for (String record : records) {
                String[] field = record.split(",");
                if (key(field[0]).equals(key(params.get("address"))) && key(field[1]).equals(key(params.get("citystatezip")))) {
                    body = "<finishedSqFt>" + field[2] + "</finishedSqFt>";
                }
            }
            byte[] answer = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }
}
