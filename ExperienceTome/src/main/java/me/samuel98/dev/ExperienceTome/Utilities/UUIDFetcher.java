package me.samuel98.dev.ExperienceTome.Utilities;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Looks an account's UUID up by name at Mojang's profile endpoint. The system property
 * experiencetome.mojang-api sets the endpoint's base address.
 */
public class UUIDFetcher {

    public static UUID getUUID(String name) throws IOException {
        URL url = new URL(System.getProperty("experiencetome.mojang-api", "https://api.mojang.com")
                + "/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);

        // An unknown name is answered with no content.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("No account named " + name);
        }
        try (Reader reader = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
            String id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
            //The id comes without dashes.
            return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        }
    }
}
