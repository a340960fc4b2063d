/*
 * Declares version constants shared across the program; as interface fields they are static and
 * final, so any class can read them without an instance.
 */
package jalvazo.ver;

public interface Version {

    public static final String VERSION = "2.9.2";

    public static final String VERSION_TO_UPGRADE = "2.9.2";
    
    public static final String VERSION_OF_DOCUMENTS = "2.9.2";

    public static final String VERSION_ON_LINUX_SERVER = "2.9.2";
    
    public static final String VERSION_FOR_MACOS = "2.9.2";
    
    /**
     * Stored as a double rather than a string, so it can be compared numerically.
     */
    public static final double VERSION_OF_PROPERTIES = 2.92;
    
    public static final double VERSION_OF_NANOLABO_TOOL = 2.92;

    public static final double VERSION_FOR_LICENSING = 0.0;

}
