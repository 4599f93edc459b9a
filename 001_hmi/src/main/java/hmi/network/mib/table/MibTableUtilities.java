/*
 * Static helpers for two parallel lists, attribute names and their values, which stay aligned by
 * position because each helper makes the same edit to both lists.
 */
package hmi.network.mib.table;

import java.util.List;

public abstract class MibTableUtilities
{
	private MibTableUtilities()
	{
	}
	public static void addAtStart(List<String> attrNameList,List<Object> valuelist, String attrName, Object value)
	{
		attrNameList.add(0,attrName);
		valuelist.add(0,value);
	}

	public static void addAtEnd(List<String> attrNameList,List<Object> valuelist, String attrName, Object value)
	{
		attrNameList.add(attrName);
		valuelist.add(value);

	}

	/**
	 * The position comes from indexOf, so only the first occurrence of a duplicate name is
	 * affected, and the name must be present because -1 is not a valid position.
	 */
	public static void remove(List<String> attrNameList,List<Object> valuelist,String attributeName)
	{
		int index= attrNameList.indexOf(attributeName);
		attrNameList.remove(index);
		valuelist.remove(index);
	}
	/**
	 * Removing and then reinserting at 0 shifts earlier entries right, so moving c in [a, b, c]
	 * gives [c, a, b].
	 */
	public static void moveToStart(List<String> attrNameList,List<Object> valuelist,String attributeName)
	{
		int index= attrNameList.indexOf(attributeName);

		attrNameList.add(0,attrNameList.remove(index));
		valuelist.add(0,valuelist.remove(index));


	}
	public static void moveToEnd(List<String> attrNameList,List<Object> valuelist,String attributeName)
	{
		int index= attrNameList.indexOf(attributeName);
		attrNameList.add(attrNameList.remove(index));
		valuelist.add(valuelist.remove(index));
	}

}
