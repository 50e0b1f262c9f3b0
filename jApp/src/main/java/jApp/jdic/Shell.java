/*
 * Runs an external command, optionally feeding it stdin input behind a sudo prefix, and collects
 * its stdout and stderr into one string. Each call resets and then records the command, exit code
 * and any exception, so the getters describe only the most recent call. Two pipe threads copy the
 * process streams while the caller waits, and a timer destroys the process once the timeout
 * passes.
 */
package jApp.jdic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Shell {
  /**
   * When set, commands, their combined output and the exit codes are echoed to the console.
   */
  private boolean m_TraceCommands = true;
  private String m_Command;
  /**
   * Holds -1 unless the process was started and waited for without an exception.
   */
  private int m_ExitCode; 
  private Exception m_Exception; 
  private final List<Thread> m_PipeThreads = new ArrayList<Thread>();

  public String sudoExecute(String command, String input, String rootPassword) throws Exception {
    return sudoExecute(command, input, rootPassword, 5000);
  }

  /**
   * "sudo -S" reads the password as the first stdin line, so password "pw" with input "y" sends
   * "pw\ny". The default overload uses 5000 ms.
   */
  public String sudoExecute(String command, String input, String rootPassword, int timeout) throws Exception {
    // "sudo -S" reads the password from stdin, ahead of any other input
    return execute("sudo -S " + command, 
                   rootPassword == null ? input : (input != null ? rootPassword + "\n" + input : rootPassword), 
                   timeout);
  }

  public String execute(String command, String input) {
    return execute(command, input, 5000);
  }

  public String execute(String command, String input, int timeout) {
    m_Exception = null;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    m_Command = command;
    m_ExitCode = -1;
    m_PipeThreads.clear();
    try {
      if (m_TraceCommands) {
        System.out.println("execute: " + command);
      }
      // Both output streams are drained by threads started before stdin is written.
      final Process cmdproc = Runtime.getRuntime().exec(command);
      PrintStream stdin = new PrintStream(cmdproc.getOutputStream());
      InputStream stdout = cmdproc.getInputStream();
      createForkedPipe(stdout, (m_TraceCommands ? System.out : null), output);
      InputStream errout = cmdproc.getErrorStream();
      createForkedPipe(errout, (m_TraceCommands ? System.err : null), output);
      // stdin is written and closed only when input is given.
      if (input != null) {
        stdin.println(input);
        stdin.close();
      }
      Timer timer = new Timer();
      // A timeout of zero or less means no timer, so waitFor can block indefinitely.
      if (timeout > 0) { 
        // kill the process once the timeout expires
        timer.schedule(new TimerTask() {
            public void run() {
              cmdproc.destroy(); 
            }
          }, timeout);
      }
      int res = cmdproc.waitFor();
      timer.cancel();
      // Joining makes sure the buffer holds all copied output before it is returned. Each join
      // waits at most the timeout.
      for (Thread pipe : m_PipeThreads) {
        pipe.join(timeout > 0 ? timeout : 0);
      }
      m_ExitCode = res;
    } catch (IOException e) {
      m_Exception = e;
      System.err.println(e.getMessage());
    } catch (Exception e) {
      m_Exception = e;
      e.printStackTrace();
    }
    if (m_TraceCommands) {
      System.out.println("exit code: " + m_ExitCode);
    }
    // Output is returned even when the command failed or could not start; callers check
    // getExitCode or getException.
    return output.toString();
  }

  public int getExitCode() {
    return m_ExitCode;
  }

  public String getCommand() {
    return m_Command;
  }

  public Exception getException() {
    return m_Exception;
  }

  /**
   * Copies one byte at a time to each non-null target until end of stream. A read error is stored
   * as the Shell's last exception.
   */
  private void createForkedPipe(InputStream in, OutputStream out1, OutputStream out2) {
    Thread thread = new Thread() {
        public void run() {
          byte[] b = new byte[1];
          int n;
          try {
            while ((n = in.read(b)) > 0) {
              if (out1 != null) {
                out1.write(b);
              }
              if (out2 != null) {
                out2.write(b);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
            m_Exception = e;
          }
        }
      };
    m_PipeThreads.add(thread);
    thread.start();
  }

};
