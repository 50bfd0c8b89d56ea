// A stand-in for the recipe server (http://recipes-api.example/deliciousrecipes.asmx), not the real one:
// a small SOAP 1.1 server, JDK only, serving the recipes and images in stubs/server/data.
// Usage (from the repo root): java stubs/server/recipeserver/RecipeServer.java [port] [password]
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 server with the methods GetImage, GetImageMultiple and GetNewRecipes, answering the way
 * a .NET ASMX service does. The app reaches it through http.proxyHost/http.proxyPort.
 */
public class RecipeServer {
  static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String API_NS = "http://recipes-api.example/";
  static final String DEFAULT_PASSWORD = "recipes-stand-in";
  /** The myrecipes columns sent for each recipe, in this order. */
  static final String[] COLUMNS = {"rec_id", "rec_name", "language", "category", "kitchen",
      "complexity", "time", "servings", "calories", "composition", "date_add_rec", "programm", "pub_id"};
  /** Image kinds in the order GetImageMultiple lists them (prepar steps follow). */
  static final String[] SINGLE_IMAGES = {"main", "ingredient", "chef"};

  /** One recipe of the data file. */
  static class Recipe {
    final Map<String, String> columns = new LinkedHashMap<>();
    final List<String> intro = new ArrayList<>();
    /** Each entry: number_prepar, count_in_prepar, preparation. */
    final List<String[]> preparation = new ArrayList<>();

    String key() {
      return key(columns.get("rec_id"), columns.get("language"));
    }

    static String key(String recId, String language) {
      return recId + "/" + language;
    }
  }

  /** A client error, answered with a soap:Client fault. */
  static class SoapFault extends Exception {
    private static final long serialVersionUID = 1L;

    SoapFault(String message) {
      super(message);
    }
  }

  private final HttpServer server;
  private final ExecutorService executor;
  private final String password;
  private final Path dataDir;
  private final Map<String, Recipe> recipes;

  private RecipeServer(HttpServer server, String password, Path dataDir) throws IOException {
    this.server = server;
    this.password = password;
    this.dataDir = dataDir;
    this.recipes = load(dataDir.resolve("recipes.txt"), LocalDate.now());
    this.executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "recipe-server");
      t.setDaemon(true);
      return t;
    });
    server.createContext("/", this::handle);
    server.setExecutor(executor);
  }

  /** Starts the server on 127.0.0.1; port 0 takes any free port. */
  public static RecipeServer start(int port, String password, Path dataDir) {
    try {
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      RecipeServer rs = new RecipeServer(http, password, dataDir);
      http.start();
      return rs;
    } catch (IOException e) {
      throw new IllegalStateException("Cannot start the recipe server: " + e, e);
    }
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
    String password = args.length > 1 ? args[1] : DEFAULT_PASSWORD;
    Path data = Paths.get(args.length > 2 ? args[2] : "stubs/server/data");
    RecipeServer rs = start(port, password, data);
    System.out.println("Recipe server stand-in on 127.0.0.1:" + rs.port() + " (" + rs.recipes.size()
        + " recipes from " + data.toAbsolutePath() + ")");
    System.out.println("Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + rs.port()
        + " and the string resource password = " + password + ". Ctrl-C stops it.");
  }

  // ---------------------------------------------------------------- data

  /**
   * Reads the data file: "key=value" lines, a blank line between recipes, "#" comments. Repeated
   * keys intro and prep (number|count|text) make the intro and preparation; age (days before
   * today) becomes date_add_rec.
   */
  static Map<String, Recipe> load(Path file, LocalDate today) throws IOException {
    Map<String, Recipe> result = new LinkedHashMap<>();
    Recipe current = null;
    List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
    lines.add("");
    for (String line : lines) {
      if (line.isBlank()) {
        if (current != null)
          result.put(current.key(), current);
        current = null;
        continue;
      }
      if (line.startsWith("#"))
        continue;
      int eq = line.indexOf('=');
      if (eq < 0)
        throw new IOException("Not key=value in " + file + ": " + line);
      String key = line.substring(0, eq).trim();
      String value = line.substring(eq + 1).trim();
      if (current == null)
        current = new Recipe();
      switch (key) {
        case "intro" -> current.intro.add(value);
        case "prep" -> {
          String[] p = value.split("\\|", 3);
          if (p.length != 3)
            throw new IOException("prep needs number|count|text: " + line);
          current.preparation.add(p);
        }
        case "age" -> current.columns.put("date_add_rec",
            today.minusDays(Long.parseLong(value)).format(DateTimeFormatter.BASIC_ISO_DATE));
        default -> current.columns.put(key, value);
      }
    }
    return result;
  }

  private Recipe recipe(Map<String, String> p) throws SoapFault {
    Recipe r = recipes.get(Recipe.key(p.getOrDefault("RecId", "").trim(), p.getOrDefault("Language", "").trim()));
    if (r == null)
      throw new SoapFault("Unknown recipe: RecId " + p.get("RecId") + ", Language " + p.get("Language"));
    return r;
  }

  /** The image file of a recipe, or null when it has none of that name. */
  private Path image(Recipe r, String name) {
    Path f = dataDir.resolve("images").resolve(r.columns.get("language"))
        .resolve(r.columns.get("rec_id")).resolve(name + ".jpg");
    return Files.isRegularFile(f) ? f : null;
  }

  private static String base64(Path f) throws IOException {
    return Base64.getEncoder().encodeToString(Files.readAllBytes(f));
  }

  // ---------------------------------------------------------------- HTTP and SOAP

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      // Through a proxy the request line holds the absolute URI; only its path matters.
      String path = ex.getRequestURI().getPath();
      if (path == null || !path.endsWith("deliciousrecipes.asmx")) {
        send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
        return;
      }
      // Any method but POST gets a 405 here, whereas an ASMX service answers a GET of its .asmx
      // URL with an HTML help page listing its operations.
      if (!"POST".equals(ex.getRequestMethod())) {
        send(ex, 405, "text/plain; charset=utf-8", "This stand-in answers SOAP 1.1 POST requests only.");
        return;
      }
      String method = "";
      try {
        Element call = parseCall(ex.getRequestBody());
        method = call.getLocalName();
        Map<String, String> p = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
          if (n.getNodeType() == Node.ELEMENT_NODE)
            p.put(n.getLocalName(), n.getTextContent());
        if (!password.equals(p.get("Password")))
          throw new SoapFault("Wrong password");
        String result = switch (method) {
          case "GetImage" -> getImage(p);
          case "GetImageMultiple" -> getImageMultiple(p);
          case "GetNewRecipes" -> getNewRecipes(p);
          default -> throw new SoapFault("Unknown method: " + method);
        };
        send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + API_NS + "\">"
            + result + "</" + method + "Response>"));
      } catch (SoapFault e) {
        sendFault(ex, "soap:Client", e.getMessage());
      } catch (Exception e) {
        sendFault(ex, "soap:Server", method + ": " + e);
      }
    }
  }

  /** Parses the envelope and returns the first element of soap:Body, the method call. */
  private static Element parseCall(InputStream body) throws SoapFault {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      DocumentBuilder b = f.newDocumentBuilder();
      b.setErrorHandler(new DefaultHandler()); // throws on fatal errors instead of printing them
      doc = b.parse(new ByteArrayInputStream(body.readAllBytes()));
    } catch (Exception e) {
      throw new SoapFault("Not a SOAP envelope: " + e.getMessage());
    }
    Node bodyEl = doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
    if (bodyEl != null)
      for (Node n = bodyEl.getFirstChild(); n != null; n = n.getNextSibling())
        if (n.getNodeType() == Node.ELEMENT_NODE)
          return (Element) n;
    throw new SoapFault("No soap:Body with a method call");
  }

  /** GetImage: one image; Type main, ingredient, chef or prepar (with iNumber = the step). */
  private String getImage(Map<String, String> p) throws Exception {
    Recipe r = recipe(p);
    String type = p.getOrDefault("Type", "").trim();
    String name;
    if (type.equals("prepar")) {
      int n;
      try {
        n = Integer.parseInt(p.getOrDefault("iNumber", "").trim());
      } catch (NumberFormatException e) {
        throw new SoapFault("Bad iNumber: " + p.get("iNumber"));
      }
      name = "prepar_" + n;
    } else if (List.of(SINGLE_IMAGES).contains(type)) {
      name = type;
    } else {
      throw new SoapFault("Unknown image type: " + type);
    }
    Path f = image(r, name);
    if (f == null)
      throw new SoapFault("No image " + name + " for recipe " + r.key());
    return "<GetImageResult><Image>" + base64(f) + "</Image></GetImageResult>";
  }

  /** GetImageMultiple: every image of the recipe as Name/Number/Image items. */
  private String getImageMultiple(Map<String, String> p) throws Exception {
    Recipe r = recipe(p);
    StringBuilder sb = new StringBuilder("<GetImageMultipleResult><Image>");
    int count = 0;
    for (String name : SINGLE_IMAGES) {
      Path f = image(r, name);
      if (f != null) {
        item(sb, name, 0, f);
        count++;
      }
    }
    for (int n : stepNumbers(r)) {
      Path f = image(r, "prepar_" + n);
      if (f != null) {
        item(sb, "prepar", n, f);
        count++;
      }
    }
    if (count == 0)
      throw new SoapFault("No images for recipe " + r.key());
    return sb.append("</Image></GetImageMultipleResult>").toString();
  }

  private static void item(StringBuilder sb, String name, int number, Path f) throws IOException {
    sb.append("<item><Name>").append(name).append("</Name><Number>").append(number)
        .append("</Number><Image>").append(base64(f)).append("</Image></item>");
  }

  private static List<Integer> stepNumbers(Recipe r) {
    List<Integer> steps = new ArrayList<>();
    for (String[] s : r.preparation) {
      int n = Integer.parseInt(s[0].trim());
      if (!steps.contains(n))
        steps.add(n);
    }
    return steps;
  }

  /** GetNewRecipes: the recipes of Language added after DateRecipes (yyyyMMdd; empty = all). */
  private String getNewRecipes(Map<String, String> p) {
    String language = p.getOrDefault("Language", "").trim();
    String after = p.getOrDefault("DateRecipes", "").trim();
    StringBuilder sb = new StringBuilder();
    for (Recipe r : recipes.values()) {
      if (!r.columns.get("language").equals(language) || r.columns.get("date_add_rec").compareTo(after) <= 0)
        continue;
      sb.append("<Recipe>");
      for (String c : COLUMNS)
        element(sb, c, r.columns.getOrDefault(c, ""));
      sb.append("<Intro>");
      for (int i = 0; i < r.intro.size(); i++) {
        sb.append("<item>");
        element(sb, "number_intro", String.valueOf(i + 1));
        element(sb, "intro", r.intro.get(i));
        sb.append("</item>");
      }
      sb.append("</Intro><Preparation>");
      for (String[] s : r.preparation) {
        sb.append("<item>");
        element(sb, "number_prepar", s[0].trim());
        element(sb, "count_in_prepar", s[1].trim());
        element(sb, "preparation", s[2].trim());
        sb.append("</item>");
      }
      sb.append("</Preparation></Recipe>");
    }
    return sb.length() == 0 ? "<GetNewRecipesResult/>" : "<GetNewRecipesResult>" + sb + "</GetNewRecipesResult>";
  }

  private static void element(StringBuilder sb, String name, String text) {
    sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\">"
        + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
  }

  private static void sendFault(HttpExchange ex, String code, String message) throws IOException {
    send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
        + escape(message) + "</faultstring></soap:Fault>"));
  }

  private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
