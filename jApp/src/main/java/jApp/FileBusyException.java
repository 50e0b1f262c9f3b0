package jApp;

// Exception for file in use.
@SuppressWarnings("serial")
public class FileBusyException extends Exception
{
  public FileBusyException(String s)
  {
    super(s);
  }
}
