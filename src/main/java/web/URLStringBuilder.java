package web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class URLStringBuilder
{
	private Map<String, String> m_params;

	protected StringBuilder m_url; 

	public URLStringBuilder(String url)
	{
		m_params = new HashMap<String, String>();
		m_url = new StringBuilder();

		if (url != null) m_url.append(url);
	}

	public URLStringBuilder append(char c)
	{
		m_url.append(c);
		return this;
	}

	public URLStringBuilder append(String part_of_url)
	{
		m_url.append(part_of_url);
		return this;
	}
	
	/**
	 * Get a URL encoded version of the specified string.
	 * 
	 * @param input A string to be encoded
	 * @return An encoded version of the input string, or the input string if the string had no characters requiring encoding.
	 */
	public static String encode(String input)
	{
		StringBuilder sb = null;
		
		if (input != null)
		{
			// Indexed in the same order as the characters searched below. Only these six
			// characters are encoded.
			String REPLACEMENTS[] = {
					"%23",	// #
					"%25", 	// %
					"%26", 	// &
					"%27",	// '
					"%3D", 	// =
					"%3F"	// ?
			};
			
		
			int write_pos = 0;
			
			for (int i = 0, n = input.length(); i < n; ++i)
			{
				char c = input.charAt(i);
				int index = "#%&'=?".indexOf(c);
				
				if (index != -1)
				{
					// The copy is made on the first match, so input without these characters comes
					// back as the same string.
					if (sb == null) sb = new StringBuilder(input);
					
					sb.replace(write_pos, write_pos + 1, REPLACEMENTS[index]);
					// Each replacement turns one character into three, so write_pos skips the two
					// added. For example, "a&b" becomes "a%26b".
					write_pos += 2;
				}
				
				write_pos += 1;
			}
		}

		return sb == null ? input : sb.toString();
	}

	public URLStringBuilder ensureProtocol(HttpServletRequest request)
	{
		if (m_url.indexOf("://") == -1)
		{
			if (m_url.charAt(0) == '/')
			{
				String prefix = request.getRequestURL().toString();
				// The host ends at the first '/' after "://", for http and https alike.
				prefix = prefix.substring(0, prefix.indexOf('/', prefix.indexOf("://") + 3));
				m_url.insert(0, prefix);
			}
			else
			{
				m_url.insert(0, "http://");
			}
		}
		
		return this;
	}

	public URLStringBuilder set(String name, String value)
	{
		// Setting a name again replaces its earlier value.
		m_params.put(name, value);
		return this;
	}

	public URLStringBuilder set(String name, int value)
	{
		return set(name, Integer.toString(value));
	}
	
	public <E extends Enum<E>> URLStringBuilder set(String name, Enum<E> value)
	{
		return set(name, value.toString());
	}

	@Override
	public String toString()
	{
		// The parameters go onto a copy, so the stored URL stays as it was.
		StringBuilder url = new StringBuilder(m_url);

		if (m_params.size() > 0)
		{
			// Uses '&' when the base URL already holds a query.
			char delim = m_url.indexOf("?") != -1 ? '&' : '?';
			
			// Parameters come out in HashMap iteration order, not in the order they were set.
			for (String name : m_params.keySet())
			{
				url.append(delim).append(name).append('=').append(encode(m_params.get(name)));
				delim = '&';
			}
		}

		return url.toString();
	}
}
