package ss.transfer;

/** Preview payload of CopyListener.onCopyPreview; the transfers send none. */
public class CopyPreview
{
}
