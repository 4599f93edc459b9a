/*
 * Defines two SNMP-VIEW-BASED-ACM-MIB enumerations, view tree family type and context match. Each
 * carries its MIB integer and MIB object name through the MibEnumeration methods.
 */
package hmi.network.mib.constants;

import hmi.network.mib.MibEnumeration;

/**
 * Publish SNMP-VIEW-BASED-ACM-MIB constants.
 **/
public class SNMP_VIEW_BASED_ACM_MIB {

   /**
    * INCLUDED is 1 and EXCLUDED is 2, and getName returns vacmViewTreeFamilyType for both.
    */
   public static enum VACM_VIEW_TREE_FAMILY_TYPE implements MibEnumeration {
      INCLUDED(1),
      EXCLUDED(2);

		public static final String NAME = "vacmViewTreeFamilyType";
      
      private final Integer value;

		@Override
		public Integer getValue() {
			return this.value;
		}

		public static VACM_VIEW_TREE_FAMILY_TYPE fromValue(Integer v) {
			return (VACM_VIEW_TREE_FAMILY_TYPE) Utils.fromValue(v, VACM_VIEW_TREE_FAMILY_TYPE.values());
		}

		private VACM_VIEW_TREE_FAMILY_TYPE(int value) {
			this.value = value;
		}
      
      @Override
		public String getName() {
			return NAME;
		}
   }
   
   /**
    * EXACT maps to 1 and PREFIX to 2; fromValue resolves a raw integer by handing this enum's
    * values() to Utils.fromValue and casting the result back.
    */
   public static enum VACM_ACCESS_CONTEXT_MATCH implements MibEnumeration {
		EXACT(1),
		PREFIX(2);

		public static final String NAME = "vacmAccessContextMatch";
      
      private final Integer value;

		@Override
		public Integer getValue() {
			return this.value;
		}

		public static VACM_ACCESS_CONTEXT_MATCH fromValue(Integer v) {
			return (VACM_ACCESS_CONTEXT_MATCH) Utils.fromValue(v, VACM_ACCESS_CONTEXT_MATCH.values());
		}

		private VACM_ACCESS_CONTEXT_MATCH(int value) {
			this.value = value;
		}
      
      @Override
		public String getName() {
			return NAME;
		}
   }
}
