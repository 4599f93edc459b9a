package hmi.network.sql_lite;

/**
 * This interface represents an SQL statement, in this case it is only used as placeholder
 * to deliver the results after processing the data in memory.
 */
public
interface Statement 
{

}
