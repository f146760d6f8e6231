// Stand-in for the payee SOAP web service (webServiceModalPopup.asmx and DataDownloadWebService.asmx), which can't
// be had here. It keeps users, payees and photos in memory, seeded from stubs/service/seed.json, and answers each
// method the app calls. Start it alone from the project root (the app reaches it through http.proxyHost/proxyPort):
//   java -cp <gson jar> stubs/service/payeeservice/PayeeService.java [port]
package payeeservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PayeeService {
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> payees = new LinkedHashMap<>();
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PayeeService(int port) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/service/seed.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> user : seed.getAsJsonObject("users").entrySet()) {
            users.put(user.getKey(), user.getValue().getAsString());
        }
        for (JsonElement payee : seed.getAsJsonArray("payees")) {
            payees.put(payee.getAsJsonObject().get("GUID").getAsString(), payee.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webServiceModalPopup.asmx", this::handle);
        server.createContext("/Webservices/DataDownloadWebService.asmx", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String soap = "", result;
        Map<String, String> args = new HashMap<>();
        String method = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            soap = request.getDocumentElement().getNamespaceURI();
            Node call = request.getElementsByTagNameNS(soap, "Body").item(0).getFirstChild();
            while (call.getNodeType() != Node.ELEMENT_NODE) call = call.getNextSibling();
            method = call.getLocalName();
            for (Node arg = call.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
                args.put(arg.getLocalName(), arg.getTextContent());
            }
            result = answer(exchange.getHttpContext().getPath(), method, args);
        } catch (Exception e) {
            result = null;
        }
        // Faults hold only a faultstring, in the SOAP 1.1 shape even for SOAP 1.2 requests, and
        // leave out the faultcode that SOAP 1.1 requires and that ASMX services send.
        String body = result == null
                ? "<soap:Fault><faultstring>cannot answer " + method + "</faultstring></soap:Fault>"
                : "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + method + "Result></" + method + "Response>";
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + soap
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        // The reply copies the request's Content-Type, so a SOAP 1.2 reply keeps the action
        // parameter. A real ASMX service sends its own text/xml or application/soap+xml type
        // instead.
        exchange.getResponseHeaders().set("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
        exchange.sendResponseHeaders(result == null ? 500 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String path, String method, Map<String, String> args) {
        String user = args.get("sUserName");
        if (path.startsWith("/Webservices/") && method.equals("TabletDownloadDataDistrictCBS")
                && args.get("flag").equals("PartyDetails")) {
            JsonArray master = new JsonArray();
            for (JsonObject payee : payees.values()) {
                if (payee.get("CreatedBy").getAsString().equals(args.get("whr"))) master.add(payee);
            }
            JsonObject download = new JsonObject();
            download.add("Master", master);
            return download.toString();
        }
        if (path.startsWith("/Webservices/")) return null;
        switch (method) {
            case "Login":
                return retvalue(args.get("sPwd").equals(users.get(user)));
            case "UpdatePassword":
                return retvalue(users.replace(user, args.get("sPwd")) != null);
            case "Upload_tblPartyDetails":
                JsonObject payee = JsonParser.parseString(args.get("sData")).getAsJsonObject().getAsJsonObject("tblPartyDetails");
                payee.addProperty("isupload", "1");
                payees.put(payee.get("GUID").getAsString(), payee);
                return retvalue(true);
            case "Partydeatilsimage":
                boolean known = payees.containsKey(args.get("sUID"));
                if (known) photos.put(args.get("sUID") + "/" + args.get("sImageFieldName"), Base64.getMimeDecoder().decode(args.get("filebytes")));
                return retvalue(known);
            default:
                return null;
        }
    }

    private static String retvalue(boolean done) {
        return "{\"Table\":[{\"RETVALUE\":\"" + (done ? 1 : 0) + "\"}]}";
    }

    public static void main(String[] args) throws IOException {
        PayeeService service = new PayeeService(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Payee service stand-in on 127.0.0.1:" + service.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + service.port());
    }
}
