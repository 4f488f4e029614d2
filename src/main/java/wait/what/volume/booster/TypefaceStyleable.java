package wait.what.volume.booster;

public final class TypefaceStyleable
{
    // Attribute holding the typeface asset path.
    public static final int[] attrs = { 
        R.attr.typeface
    };
}
