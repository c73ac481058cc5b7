/*
 * Stores the agent id as plain text in a file inside the platform configuration area. saveId
 * writes it and getId reads it back trimmed, returning null when the location, the file or the
 * read is unavailable. Setting the system property dev.agentIdStore.disable to true turns both
 * into no-ops.
 */
package com.zaldarex.agent.rtcp;

import com.talnoro.utils.FileUtilities;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

public class AgentIdStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentIdStore.class.getName());
    private static final String ID_FILE_NAME = ".agentServerId";
    private static final boolean DISABLED = "true".equals(System.getProperty("dev.agentIdStore.disable"));

    public void saveId(String id) throws IOException {
        if (!DISABLED) {
            File idFile = getIdFile();
            if(idFile == null) {
                LOGGER.log(Level.ERROR, "Unable to store agent ID due to null file location");
                return;
            }
            // PrintWriter truncates an existing file, so each save replaces the previous id
            // entirely.
            idFile.createNewFile();
            PrintWriter writer = new PrintWriter(idFile);
            writer.print(id);
            writer.flush();
            writer.close();
        }
    }

    public String getId() {
        if (!DISABLED) {
            File idFile = null;
            try {
                idFile = getIdFile();
            } catch (IOException e) {
                return null;
            }

            if (idFile != null && idFile.exists() && idFile.isFile()) {
                try {
                    String id = FileUtilities.readAllText(idFile);
                    // Trimming drops surrounding whitespace, such as a trailing newline added by
                    // hand.
                    return id.trim();
                } catch (IOException e) {
                    LOGGER.log(Level.DEBUG, "Unable to load id from file due to: " + e.getMessage());
                }
            }
        }
        return null;
    }

    private File getIdFile() throws IOException {
        URL def = Platform.getConfigurationLocation().getDataArea(ID_FILE_NAME);

        if (def == null) {
            return null;
        }

        // Uses only the path part of the data-area URL.
        File idFile = new File(def.getFile());
        return idFile;
    }
}
