package com.selvilia.appinfoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the app-info web service (AppInfoService.asmx, not to be had), which
 * GetNewMessageTask calls: a SOAP 1.1 server on this machine (127.0.0.1) whose
 * GetPlayNewMessage(AppID, Language) answers with the Messages of that app and language in a
 * messages file (messages.xml beside this class), in the form OtekLib.extractMessageDataFromXml
 * reads. Any other call gets a SOAP fault.
 */
public class AppInfoService {
    public static final String NAMESPACE = "http://tempuri.org/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File messagesFile;
    private final HttpServer server;

    /** Starts serving; port 0 takes a free one. */
    public AppInfoService(File messagesFile, int port) throws IOException {
        this.messagesFile = messagesFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/AppInfoWebService/AppInfoService.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            XmlPullParser parser = parser(exchange.getRequestBody());
            while (parser.next() != XmlPullParser.START_TAG || !ENV.equals(parser.getNamespace()) || !parser.getName().equals("Body")) {
            }
            parser.nextTag();
            String method = parser.getName();
            Map<String, String> params = readChildren(parser);
            if (!method.equals("GetPlayNewMessage"))
                throw new IllegalArgumentException("Unknown method " + method);
            body = "<GetPlayNewMessageResponse xmlns=\"" + NAMESPACE + "\"><GetPlayNewMessageResult>"
                    + escape(messages(params.get("AppID"), params.get("Language")))
                    + "</GetPlayNewMessageResult></GetPlayNewMessageResponse>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The file's Messages entries for the app and language, without those two keys. */
    private String messages(String appId, String language) throws IOException, XmlPullParserException {
        StringBuilder xml = new StringBuilder("<NewDataSet xmlns=\"" + NAMESPACE + "\">");
        try (InputStream in = new FileInputStream(messagesFile)) {
            XmlPullParser parser = parser(in);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("Messages"))
                    continue;
                Map<String, String> entry = readChildren(parser);
                if (!entry.remove("AppID").equals(appId) || !entry.remove("Language").equals(language))
                    continue;
                xml.append("<Messages>");
                for (Map.Entry<String, String> field : entry.entrySet())
                    xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue())).append("</").append(field.getKey()).append('>');
                xml.append("</Messages>");
            }
        }
        return xml.append("</NewDataSet>").toString();
    }

    private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        return parser;
    }

    /** The text of each child of the element the parser is on, by name. */
    private static Map<String, String> readChildren(XmlPullParser parser) throws IOException, XmlPullParserException {
        Map<String, String> children = new LinkedHashMap<String, String>();
        while (parser.nextTag() == XmlPullParser.START_TAG)
            children.put(parser.getName(), parser.nextText());
        return children;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
