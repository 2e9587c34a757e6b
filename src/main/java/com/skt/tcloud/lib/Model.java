/*
 * String constants of handset model names, grouped by maker in nested classes. Some values repeat
 * within a maker: LG.BATMAN and LG.F100S are both "LG-F100S", and Samsung.GALAXY_TAB and
 * Samsung.GALAXY_HOPPIN are both "SHW-M180S". A value alone therefore cannot tell those constants
 * apart.
 */
package com.skt.tcloud.lib;

public final class Model {

    /**
     * An inner (non-static) class may still declare these fields because each is a compile-time
     * constant String. All of them are read as Model.Maker.NAME without any instance.
     */
    public final class LG {
        public static final String THUNDER = "LG-SU370";
        public static final String SU870 = "LG-SU870";
        public static final String X2 = "LG-SU880";
        public static final String VICTOR = "LG-SU610";
        public static final String BATMAN = "LG-F100S";
        public static final String CAYMAN = "LG-F120S";
        public static final String F160S = "LG-F160S";
        public static final String F100S = "LG-F100S";
    }

    public final class Almero {
        public static final String VEGA_RACER = "IM-A760S";
        public static final String VEGA_LTE = "IM-A800S";
        public static final String VEGA_LTE2 = "IM-A810S";
        public static final String VEGA_LTE3 = "IM-A830S";
        public static final String VEGA_LTE4 = "IM-A840S";
        public static final String VEGA_S = "IM-A730S";
        public static final String VEGA_SD = "IM-A730SD";
        /**
         * Some values carry a "SKY " prefix, a "D" or "SO" suffix, or spaces, so a comparison must
         * use the whole string exactly as written.
         */
        public static final String SIRIUS = "SKY IM-A600S";
        public static final String MIRAC = "IM-A690S";
        public static final String MIRAC_D = "IM-A690SD";
        public static final String VEGA = "SKY IM-A650S";
        public static final String VEGA_D = "SKY IM-A650SD";
    }

    public static final class Htc {
        /**
         * These two differ only by a space versus a hyphen.
         */
        public static final String DESIRE_FROYO = "HTC Desire";
        public static final String DESIRE = "HTC-Desire";
    }

    public final class Samsung {
        public static final String GALAXY_TAB = "SHW-M180S";
        public static final String GALAXY_A = "SHW-M100S";
        public static final String GALAXY_S2_LTE_HD = "SHV-E120S";
        public static final String GALAXY_S2_LTE = "SHV-E110S";
        public static final String GALAXY_NOTE = "SHV-E160S";
        public static final String GALAXY_S2 = "SHW-M250S";
        public static final String GALAXY_S = "SHW-M110S";
        public static final String GALAXY_HOPPIN = "SHW-M180S";
        public static final String GALAXY_A_SO = "SHW-M100SSO";
        public static final String GALAXY_S_SO = "SHW-M110SSO";
        public static final String GALAXY_NEXUS = "Galaxy Nexus";
        public static final String SHV_E170S = "SHV-E170S";
    }

    public final class Motorola {
        public static final String RAZR = "XT910S";
        public static final String ATRIX = "MB860";
        public static final String MOTOROI = "XT720";
    }

    public final class SkTelesys {
        public static final String S150 = "SK-S150";
    }
}
