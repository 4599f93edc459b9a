/*
 * Defines two RIPv2-MIB enumerations, send mode and authentication type, as MibEnumeration
 * constants. Each member pairs its MIB integer with the MIB object name that getName returns.
 * Lookups from a raw integer go through Utils.fromValue over the enum's values().
 */
package hmi.network.mib.constants;

import hmi.network.mib.MibEnumeration;

/**
 * Publish RIPv2-MIB constants.
 **/
public abstract class RIPv2_MIB {
   private RIPv2_MIB() {}
   
   /**
    * Members map to 1 through 6 in declaration order, and getName returns NAME for every member
    * rather than a per-member label.
    */
   public static enum RIP_IF_CONF_SEND implements MibEnumeration {
      DO_NOT_SEND(1),
      RIP_VERSION1(2),
      RIP1_COMPATIBLE(3),
      RIP_VERSION2(4),
      RIPV1_DEMAND(5),
      RIPV2_DEMAND(6);

		public static final String NAME = "rip2IfConfSend";
      
      private final Integer value;

		@Override
		public Integer getValue() {
			return this.value;
		}

		public static RIP_IF_CONF_SEND fromValue(Integer v) {
			return (RIP_IF_CONF_SEND) Utils.fromValue(v, RIP_IF_CONF_SEND.values());
		}

		private RIP_IF_CONF_SEND(int value) {
			this.value = value;
		}
      
      @Override
		public String getName() {
			return NAME;
		}
   }
   
   /**
    * Values run 1 to 3, and getName yields the one object name shared by all three members.
    */
   public static enum RIP_IF_CONF_AUTH_TYPE implements MibEnumeration {
      NO_AUTHENTICATION(1),
      SIMPLE_PASSWORD(2),
      MD5(3);

		public static final String NAME = "rip2IfConfAuthType";
      
      private final Integer value;

		@Override
		public Integer getValue() {
			return this.value;
		}

		public static RIP_IF_CONF_AUTH_TYPE fromValue(Integer v) {
			return (RIP_IF_CONF_AUTH_TYPE) Utils.fromValue(v, RIP_IF_CONF_AUTH_TYPE.values());
		}

		private RIP_IF_CONF_AUTH_TYPE(int value) {
			this.value = value;
		}
      
      @Override
		public String getName() {
			return NAME;
		}
   }
}
