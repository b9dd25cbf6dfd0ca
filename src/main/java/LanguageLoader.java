/*
 * Reads a string table from a bundled text resource, one string per line, for the menu screen. It
 * tries an ISO-8859-1 file first and falls back to a UTF-8 file. Any failure returns null, so the
 * caller keeps its built-in strings.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class LanguageLoader
{
 public LanguageLoader()
    {
    }

 
	public String[] ReadLangFile(int count)
	{

		String[] localStrings = new String[count];

		try
		{
			// Get the file as a stream
			byte buffer[] = new byte[2000];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int n;
			String inputstr = "";

			Class cls = this.getClass();
			InputStream istream = cls.getResourceAsStream("/iso-8859-1.txt");
			DataInputStream istrm = null;
			if (istream != null)
			{
				istrm = new DataInputStream(istream);
				try
				{
					while ((n = istrm.read(buffer)) > 0)
						bytes.write(buffer, 0, n);
					istrm.close();
				}
				catch (Exception e)
				{
				}
				inputstr = new String(bytes.toByteArray(), "ISO8859_1");
			}
			else
			{
				istream = cls.getResourceAsStream("/utf8.txt");

				if (istream == null)
				{
					System.err.println("Missing language file!");
					return null;
				}
				else
				{
					istrm = new DataInputStream(istream);
					while ((n = istrm.read(buffer)) > 0)
						bytes.write(buffer, 0, n);
					istrm.close();
					inputstr = new String(bytes.toByteArray(), "UTF-8");

				}
			}
			// Each later string starts at the previous newline, which trim removes. For example,
			// "A\nB\nC" with count 3 gives "A", "B" and "C". With too few lines, indexOf returns
			// -1, substring throws, and the method returns null.
			int linestart = 0;
			for (int i = 0; i < count - 1; i++)
			{
				localStrings[i] = inputstr.substring(linestart, inputstr
						.indexOf("\n", linestart + 1)).trim();
				linestart = inputstr.indexOf("\n", linestart + 1);
			}

			// The final string takes everything after the last consumed newline, so extra lines
			// end up inside it.
			localStrings[count - 1] = inputstr.substring(linestart).trim();			
		}
		catch (Exception ioe)
		{
			return null;
		}

		return localStrings;
	}
}
