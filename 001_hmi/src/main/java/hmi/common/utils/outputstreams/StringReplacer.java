/*
 * Applies an ordered list of search and replacement pairs to a string, or to each string of a
 * list, returning the results in a new list.
 */
package hmi.common.utils.outputstreams;

import java.util.ArrayList;
import java.util.List;

public class StringReplacer
{

	public class StringPair
	{
		private final String str1, str2;

		public StringPair(String str1, String str2)
		{
			super();
			this.str1 = str1;
			this.str2 = str2;
		}
	}

	private List<StringPair> replacementList = new ArrayList<>();

	public void addReplacementEntry(String str1, String str2)
	{
		this.replacementList.add(new StringPair(str1, str2));
	}

	public String replaceMessage(String text)
	{
		for (StringPair strPair : this.replacementList)
		{
			// replaceAll reads str1 as a regular expression and str2 as a replacement pattern.
			// Each pair works on the output of the pairs before it, so the order of adding
			// matters.
			text = text.replaceAll(strPair.str1, strPair.str2);
		}
		return text;
	}

	public List<String> replaceMessage(List<String> textList)
	{
		final List<String> ret = new ArrayList<>();
		for (String text : textList)
		{
			ret.add(replaceMessage(text));
		}
		return ret;
	}
}
