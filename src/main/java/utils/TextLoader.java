/*
 * Reads an asset stream line by line through a BufferedReader into a list, then copies the list
 * into a string array that is returned to the asset manager.
 */
package utils;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads a text asset as an array of its lines, or null if it has none.
 */
public class TextLoader implements AssetLoader{

    @Override
    public Object load(AssetInfo info) throws IOException {
        InputStream in = info.openStream();
        ArrayList<String> str = null;
        // A null stream skips reading, so the result is null.
        if (in != null) {
            str = new ArrayList<String>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(in));
                String line = br.readLine();
                while (line != null) {
                    str.add(line);
                    line = br.readLine();
                }
            } catch (Exception e) {
                // Read errors are printed and swallowed, so lines read before the failure are
                // still returned.
                System.err.println(e.getMessage() + ": " + e.getStackTrace());
            } finally {
                if (br != null) {
                    // Closing the reader also closes the asset stream.
                    br.close();
                }
            }
        }

        String[] lines = null;
        // An empty asset yields null rather than a zero-length array.
        if (str != null && !str.isEmpty()) {
            lines = new String[str.size()];
            str.toArray(lines);
        }

        return lines;
    }
}
