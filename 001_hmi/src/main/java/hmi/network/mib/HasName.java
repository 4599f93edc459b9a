/*
 * Package-private contract for any type that exposes a name through getName.
 */
package hmi.network.mib;

interface HasName {

    String getName();

}
