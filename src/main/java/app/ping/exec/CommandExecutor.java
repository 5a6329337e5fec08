/*
 * Base for runners of external commands. A subclass holds its command line in the public command
 * field and turns the lines of a finished process into its own result type through parseOutput.
 * CommandTask sets the command and starts the process. It then reads the error and output streams
 * through readStream and passes both lists to parseOutput.
 */
package app.ping.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class CommandExecutor<T extends CommandResult> {
    public String command;

    public CommandExecutor() {
    }

    // Reads every line of the stream (each ending in "\n") and closes the stream.
    public final List<String> readStream(InputStream inputStream) {
        // This list is returned even when the stream is null or reading fails at once, so callers
        // get an empty list rather than null.
        List<String> results = new ArrayList<>();
        if (inputStream != null) {
            try {
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                try {
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    try {
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) break;
                            // readLine strips "\n" or "\r\n", so "\n" is added back; the text
                            // "a\r\nb" gives ["a\n", "b\n"].
                            results.add(line + "\n");
                        }
                    } catch (IOException ioException) {
                        // An I/O error ends the loop, but the lines read so far are kept and
                        // returned.
                        ioException.printStackTrace();
                    } finally {
                        // Closing is layered: the buffered reader, then the stream reader, then
                        // the raw stream, each in its own finally so that a failing close does not
                        // skip the next one.
                        try {
                            bufferedReader.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                } finally {
                    try {
                        streamReader.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                // This catches failures such as building the readers; the raw stream is still
                // closed in the finally below.
                exception.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Implementations build the typed result from the standard output lines and the error lines,
     * each ending in "\n".
     */
    public abstract T parseOutput(List<String> outputLines, List<String> errorLines);
}
