/*
 * Asks the Spigot legacy update endpoint for the newest version string of one resource and
 * compares it with the running version to classify the build. The constructor reads the current
 * version and sets the state to FETCHING. checkUpdate performs a blocking HTTP GET, stores the
 * response body as the latest version and replaces the state, so getLatestVersion returns null
 * until a check succeeds. The endpoint base can be redirected with the experiencetome.spigot-api
 * system property.
 */
package me.samuel98.dev.ExperienceTome.Utilities;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.net.ssl.HttpsURLConnection;

import me.samuel98.dev.ExperienceTome.ExperienceTome;

public class UpdateChecker {
    ExperienceTome plugin;

    private Integer resourceID;
    private String latestVersion;
    private String currentVersion;
    private UpdateResponse updateResponse;

    /**
     * FETCHING holds until checkUpdate finishes; API_FAIL marks an I/O failure, and the other
     * three come from comparing the versions.
     */
    @Nonnull
    public enum UpdateResponse{
        FETCHING,
        API_FAIL,
        UPDATE_FOUND,
        LATEST_VERSION,
        DEV_BUILD
    }

    public UpdateChecker(ExperienceTome plugin, Integer resourceID){
        this.plugin = plugin;
        this.resourceID = resourceID;
        this.latestVersion = null;
        this.currentVersion = this.plugin.getLog().getInfo("VERSION");
        this.updateResponse = UpdateResponse.FETCHING;
    }

    @Nonnull
    public UpdateResponse getUpdateResponse(){
        return this.updateResponse;
    }

    @Nonnull
    public String getCurrentVersion(){
        return this.currentVersion;
    }

    @Nonnull
    public String getLatestVersion() {
        return this.latestVersion;
    }

    @Nonnull
    public Integer getResourceID(){
        return this.resourceID;
    }

    /**
     * Compares version strings as numeric components split at any non-digit character, returning
     * the difference of the first unequal pair. "1.10" against "1.9" compares 1 with 1, then 10
     * with 9, and returns 1; a component missing on one side counts as 0, so "1.0" equals "1".
     */
    public final static Comparator<CharSequence> VERSION_ORDER = new Comparator<CharSequence>() {
        @Override
        public int compare(final CharSequence lhs, final CharSequence rhs) {
            int ll = lhs.length();
            int rl = rhs.length();
            int lv = 0;
            int rv = 0;
            int li = 0;
            int ri = 0;
            do {
                lv = rv = 0;
                while (--ll >= 0) {
                    final char c = lhs.charAt(li++);
                    if (c < '0' || c > '9') break;
                    lv = lv * 10 + c - '0';
                }
                while (--rl >= 0) {
                    final char c = rhs.charAt(ri++);
                    if (c < '0' || c > '9') break;
                    rv = rv * 10 + c - '0';
                }
            } while (lv == rv && (ll >= 0 || rl >= 0));
            return lv - rv;
        }
    };

    public void checkUpdate() {
        try{
            final HttpURLConnection con = (HttpsURLConnection) new URL(
                System.getProperty("experiencetome.spigot-api", "https://api.spigotmc.org") + "/legacy/update.php?resource="+this.getResourceID()).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDefaultUseCaches(false);
            con.setConnectTimeout(10000);
            con.setRequestProperty("User-Agent", "Mozilla/5.0");

            // The whole body, decoded with the platform default charset, is taken as the latest
            // version string.
            final String response = CharStreams.toString(new InputStreamReader(con.getInputStream(), Charset.defaultCharset()));
            final String currentVersion = this.getCurrentVersion();
            int compareVersions = VERSION_ORDER.compare(currentVersion, response);
            this.latestVersion = response;

            if (compareVersions < 0){
                /* Current version is older than latest version. */
                this.updateResponse = UpdateResponse.UPDATE_FOUND;
            } else if (compareVersions == 0){
                /* Current version is latest. */
                this.updateResponse = UpdateResponse.LATEST_VERSION;
            } else if (compareVersions > 0){
                /* Current version is newer than latest version. */
                this.updateResponse = UpdateResponse.DEV_BUILD;
            } else{
                this.updateResponse = UpdateResponse.API_FAIL;
            }
        }
        catch (IOException exception){
            // Connection or read errors land here, and latestVersion keeps its previous value.
            this.updateResponse = UpdateResponse.API_FAIL;
        }
    }
}
