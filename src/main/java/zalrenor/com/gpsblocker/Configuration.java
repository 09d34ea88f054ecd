package zalrenor.com.gpsblocker;

/**
 * All times are in milliseconds; 10 * 60 * 1000 = 600000 ms is ten minutes.
 */
class Configuration {
    /** Interval de tiempo que tardara en salir el dialog en el primer caso **/
    public static final int INTERVAL_WAIT_TIME_DEFAULT = 20000;
    /** 7 segundos en el segundo caso **/
    public static final int INTERVAL_WAIT_TIME_PENALITZACIO = 7000;

    /** Tiempo que se considerará primer o segundo caso **/
    public static final int MILISECONDS_CONSIDRERED_DEFAULT = 10 * 60 * 1000;

    /** Si está en primer o segundo caso **/
    public static final int OPTION_INTERVAL_DEFAULT = 0;
    public static final int OPTION_INTERVAL_PENALITZACIO = 1;
}
