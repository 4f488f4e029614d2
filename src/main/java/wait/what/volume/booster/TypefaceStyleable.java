package wait.what.volume.booster;

public final class TypefaceStyleable
{
    // Attribute holding the typeface asset path.
    public static final int[] attrs = { 
        2130903360
    };
}
