/*
 * A custom SWT composite that paints up to two lines of status text over an optional background
 * image, inside an optional one-pixel or shadowed frame. The four padding fields, set by
 * setHighlighted, are shared by computeTrim, getClientArea and paintFrame, so the frame sits in
 * the padding and the text sits in the inner area. Painting goes from the paint listener to
 * paintFrame, which sets textWidth before drawLines uses it. Resizes go to handleResize, which
 * resizes the background and redraws only the strips that changed. Disposal releases the border
 * colors.
 */
package ss.x.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

import app.session.Closeable;
import app.ui.widgets.BackgroundImage;
import ui.images.FontFactory;
import ui.images.ImageHelper;

public class StatusPanel extends Composite implements Closeable, CloseableShell {

    BackgroundImage background = null;
    
    public void disposeBackground() {
        if (background != null) 
            background.dispose();
    }
    
    /**
     * Disposes any previous image first, then sizes the new one to the outer area
     * (super.getClientArea, padding included) before installing it as the widget background.
     */
    public void loadBackground(String resource) {
        if (background != null)
            background.dispose();
        background = new BackgroundImage(resource);
        background.resize(super.getClientArea());
        setBackgroundImage(background.getImage());
    }
    
    /**
     * Used by setLine as the replacement string in its replaceAll call.
     */
    private static String interleaveText;
    public static RGB shadowColor;
    public static RGB midShade;
    public static RGB lightShade;
    
    static {
        // the replacement text is stored XOR-encoded with a five-value key
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 74;
                    break;
                case 1: key = 107;
                    break;
                case 2: key = 49;
                    break;
                case 3: key = 76;
                    break;
                default: key = 56;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        interleaveText = new String(chars).intern();
        shadowColor =  new RGB( 132, 130, 132);
        midShade =  new RGB( 143, 141, 138);
        lightShade =  new RGB( 171, 168, 165 );
    }
    
    /**
     * Lets drawn text honor line delimiters, tabs and mnemonic underlines, and leaves the
     * background unpainted behind the glyphs.
     */
    private static int textFlags = SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT;
    /**
     * Only computeSize reads marginX and marginY.
     */
    public int marginY = 0;
    public int marginX = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private Color borderColor;
    private Color lightEdgeColor;
    private Color shadowEdgeColor;
    private Color alertColor;
    private boolean shadowBorder;
    /**
     * Outer area seen by the previous handleResize call; null forces a full redraw on the next
     * resize.
     */
    private Rectangle lastArea;
    
    int minTextY = 0;
    int textInset = 5;
    int textAlignment = SWT.LEFT;
    int lineHeight = 0;
    private boolean highlighted = false;
    private int lineCount = 2;
    private String[] lines;
    
    /**
     * Recomputed by every paintFrame call, so drawLines sees the current inner width less
     * textInset on both sides.
     */
    int textWidth = 0;
    
    public void setTextAlignment(int alignment)
    {
        // Values other than LEFT, CENTER and RIGHT are ignored and the previous alignment is kept.
        if (alignment == SWT.LEFT) {
            this.textAlignment = SWT.LEFT;
        }
        if (alignment == SWT.CENTER) {
            this.textAlignment = SWT.CENTER;
        }
        if (alignment == SWT.RIGHT) {
            this.textAlignment = SWT.RIGHT;
        }
    }
    
    /**
     * Returns true only when the stored line changed, so callers can skip a redraw; an index
     * outside 0..lineCount-1 throws and null text throws.
     */
    public boolean setLine(int i, String text) {
        String line = text.replaceAll("", interleaveText);
        if (line.equals(lines[i])) {
            return false; 
        }
        else {
            lines[i] = line;
            return true;
        }   
    }
    
    public StatusPanel(Composite parent, int style) {
        super(parent, filterStyle(style));
        // Must be set before setHighlighted below, because the padding that call picks depends on
        // shadowBorder.
        this.shadowBorder = (style & SWT.FLAT) == 0;
        
        borderColor =       ImageHelper.toColor(shadowColor);
        // lightEdgeColor comes from midShade and shadowEdgeColor from lightShade; paintFrame draws
        // the inner edge pair with the first and the outer pair with the second.
        lightEdgeColor =    ImageHelper.toColor(midShade);
        shadowEdgeColor =   ImageHelper.toColor(lightShade);
        alertColor =        ImageHelper.toColor(new RGB(255,0,0));
        
        lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            
        }
        // highlighted starts false, so without SWT.BORDER this call returns at once and all
        // padding stays 0.
        setHighlighted((style & SWT.BORDER) != 0);
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paintFrame(e.gc);
            }
        });
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                handleResize();
            }
        });
        addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event e) {
                disposeColors();
            }
        });
        addListener(SWT.Selection, new Listener() {
            private static String message;
            
            static {
                // the message is stored XOR-encoded with a five-value key
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 110;
                            break;
                        case 1: key = 73;
                            break;
                        case 2: key = 25;
                            break;
                        case 3: key = 2;
                            break;
                        default: key = 10;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                message = new String(chars).intern();
            }
            
            // Prints the decoded static message to standard output on each selection event.
            public void handleEvent(Event e) {
                System.out.println(message);
            }
        });
    }
    
    static int filterStyle(int style) {
        // & binds tighter than |, so only the bits in 0x6800000 survive and 0x100000 is always
        // added; for example style 0 gives 0x100000.
        return style & 0x6800000 | 0x100000;
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();
        // The preferred width is 600 when a width hint is given and 1400 otherwise. The height is
        // 32 - 3*marginY before margins are added; with marginY 2 it becomes 26 + 4 = 30.
        Point content = new Point(600, 32- (3*marginY));
        if (wHint == SWT.DEFAULT)
            content = new Point(1400, 32- (3*marginY));
        content.x += 2*marginX;
        content.y += 2*marginY;
        if (wHint != SWT.DEFAULT)
            content.x = wHint;
        if (hHint != SWT.DEFAULT)
            content.y = hHint;
        // Adds padding; with a highlighted shadow border (1 left/top, 3 right/bottom) and no hints
        // or margins, 1400x32 becomes 1404x36.
        Rectangle trim = computeTrim(0, 0, content.x, content.y);
        return new Point(trim.width, trim.height);
    }

    @Override
    public Rectangle computeTrim(int x, int y, int w, int h) {
        checkWidget();
        // Expands the rectangle by the padding; it is the inverse of getClientArea.
        x -= paddingLeft;
        y -= paddingTop;
        w += paddingLeft + paddingRight;
        h += paddingTop + paddingBottom;
        return new Rectangle(x, y, w, h);
    }

    @Override
    public Rectangle getClientArea() {
        checkWidget();
        // Shrinks the native area by the padding, so children and text stay clear of the frame
        // drawn in paintFrame.
        Rectangle area = super.getClientArea();
        area.x += paddingLeft;
        area.y += paddingTop;
        area.width -= (paddingLeft + paddingRight);
        area.height -= (paddingTop + paddingBottom);
        return area;
    }
    
    public void setShadowBorder(boolean shadowBorder) {
        if (shadowBorder == this.shadowBorder)
         return;
        this.shadowBorder = shadowBorder;
        redraw();
    }
    
    public void setHighlighted(boolean highlighted) {
        checkWidget();
        if (this.highlighted == highlighted)
            return;
        this.highlighted = highlighted;
        if (this.highlighted) {
            // A flat or non-shadow frame needs one pixel on every side. The shadowed frame needs
            // three on the right and bottom for the extra two-pixel edge lines.
            if ((getStyle() & SWT.FLAT) != 0 || !shadowBorder) {
                paddingBottom = 1;
                paddingRight = 1;
                paddingTop = 1;
                paddingLeft = 1;
                // layout and redraw follow every padding change so children and the frame match
                // the new client area.
                layout();
                redraw();
                return;
            }
            paddingBottom = 3;
            paddingRight = 3;
            paddingTop = 1;
            paddingLeft = 1;
            layout();
            redraw();            
            return;
        }
        paddingBottom = 0;
        paddingRight = 0;
        paddingTop = 0;        
        paddingLeft = 0;
        layout();
        redraw();
    }
    
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        layout();
    }
    
    @Override
    public void setLayout(Layout layout) {
        // Ignores the layout, so the panel keeps none; only the widget-thread check runs.
        checkWidget();
    }
    
    void disposeColors(){
        if (borderColor != null) borderColor.dispose();
        borderColor = null;
        if (lightEdgeColor != null) lightEdgeColor.dispose();
        lightEdgeColor = null;
        if (shadowEdgeColor != null) shadowEdgeColor.dispose();
        shadowEdgeColor = null;
        // Clearing lastArea makes any later handleResize do a full redraw.
        lastArea = null;
    } 
    
    private Point measureContent(Image image, String regionLabel) {
        Point size = new Point(0, 0);
        if (image != null) {
            Rectangle bounds = image.getBounds();
            size.x += bounds.width;
            size.y += bounds.height;
        }
        GC gc = new GC(this);
        if (regionLabel != null && regionLabel.length() > 0) {
            Point extent = gc.textExtent(regionLabel, textFlags);
            size.x += extent.x;
            size.y = Math.max(size.y, extent.y);
        } else {
            size.y = Math.max(size.y, gc.getFontMetrics().getHeight());
        }
        gc.dispose();
        return size;
    }
    
    public void setHighlightLines(boolean drawFirst, boolean drawSecond) {
        
    }
    
    private void drawLines(GC gc, boolean drawFirst, boolean drawSecond) {
        Rectangle clientArea = getClientArea();
        if (clientArea.width == 0 || clientArea.height == 0) return;
        int x = clientArea.x + textInset;
        FontMetrics fm = gc.getFontMetrics();
        
        // The metrics come from the GC's current font and are stored in lineHeight as a side
        // effect.
        int height = (fm.getHeight());
        int textBlockHeight = lines.length * height;
        lineHeight = height;
        
        // Centers the whole block vertically, but never above minTextY; for example height 36,
        // font height 14 and two lines give y = (36 - 28) / 2 = 4.
        int y = Math.max(minTextY, clientArea.y + (clientArea.height - textBlockHeight) / 2);

        gc.setFont(FontFactory.getDefaultFont());
        gc.setForeground(getForeground());
        for(int i=0; i< lines.length; i++) {    
            Rectangle textRect = new Rectangle(x, 2+clientArea.y + height * i, textWidth, height - 1);
            // Only the first two lines can be drawn, each gated by its own flag.
            if ((i==0 && drawFirst) || (i==1 && drawSecond)) {
                int xx = x;
                // Alignment is applied only when more than one line exists; a single line stays at
                // the left inset.
                if (lines.length > 1) {
                    if (textAlignment == SWT.CENTER) {
                        Point metrics = gc.textExtent(lines[i], textFlags);
                        // For example textWidth 200 and a 120-pixel line shift the text right by
                        // 40.
                        xx += Math.max(0, (textWidth - metrics.x) / 2);
                    }
                    if (textAlignment == SWT.RIGHT) {
                        Point metrics = gc.textExtent(lines[i], textFlags);
                        // Right-aligns against the inner edge less textInset, but never left of
                        // the left inset x.
                        xx = Math.max(x, clientArea.x + clientArea.width - textInset - metrics.x); 
                    }
                }
                gc.drawText(lines[i], xx, y, textFlags);
            }
            y += height;
        }
        gc.setForeground(getForeground());
    }
    
    void paintFrame(GC gc) {
        // outerArea includes the padding where the frame is drawn; clientArea is the inner
        // rectangle used for text.
        Rectangle outerArea = super.getClientArea();
        Rectangle clientArea = getClientArea();
        // With an empty inner area nothing is drawn, neither frame nor text, and textWidth keeps
        // its last value.
        if (clientArea.width == 0 || clientArea.height == 0) return;        
        
        //Setup text bounds from inner panel bounds
        textWidth = Math.max(0, clientArea.width - 2*textInset);

        if (highlighted) {
            if ((getStyle() & SWT.FLAT) != 0 || !shadowBorder) {
                gc.setForeground(borderColor);
                gc.drawRectangle(outerArea.x + 0, outerArea.y + 0, outerArea.x + outerArea.width - 1, outerArea.y + outerArea.height - 1);
                drawLines(gc, true, true);
                return;
            }

            gc.setForeground(borderColor);
            gc.drawRectangle(outerArea.x + 0, outerArea.y + 0, outerArea.x + outerArea.width - 3, outerArea.y + outerArea.height - 3);
            gc.setForeground(lightEdgeColor);
            // The two inner edge lines one pixel in from the bottom and right, followed by the
            // outer pair, fill the 3-pixel right and bottom padding set by setHighlighted.
            gc.drawLine(outerArea.x + 1, outerArea.y + outerArea.height - 2, outerArea.x + outerArea.width - 1, outerArea.y + outerArea.height - 2);
            gc.drawLine(outerArea.x + outerArea.width - 2, outerArea.y + 1, outerArea.x + outerArea.width - 2, outerArea.y + outerArea.height - 1);
            gc.setForeground(shadowEdgeColor);
            gc.drawLine(outerArea.x + 2, outerArea.y + outerArea.height - 1, outerArea.x + outerArea.width - 2, outerArea.y + outerArea.height - 1);
            gc.drawLine(outerArea.x + outerArea.width - 1, outerArea.y + 2, outerArea.x + outerArea.width - 1, outerArea.y + outerArea.height - 2);
        }
        drawLines(gc, true, true);
    }
    
    void handleResize() {
        layout();
        
        // Uses the outer area, padding included, because the background and the frame cover it.
        Rectangle clientArea = super.getClientArea();
        
        // reset the background image
        if (background != null && background.resize(clientArea)) {
            setBackgroundImage(background.getImage());
        }
        
        // The first resize, or one after a zero-sized area, repaints everything, since no earlier
        // size can be compared.
        if (lastArea == null || lastArea.width == 0 || lastArea.height == 0) {
            redraw();
            lastArea = clientArea;
            return;
        }        
        // paint any newly exposed parts
        int lastRight = 0;
        
        // Growing from width 100 to 120 with paddingRight 3 gives 23, redrawing the new strip plus
        // the old right border. Shrinking redraws only the padding strip, where the frame now
        // sits. An unchanged width gives a zero-width redraw.
        if (lastArea.width < clientArea.width) {
            lastRight = (clientArea.width - lastArea.width) + paddingRight;
        }
        if (lastArea.width > clientArea.width) {
            lastRight = paddingRight;
        }
        redraw(clientArea.x + clientArea.width - lastRight, clientArea.y, lastRight, clientArea.height, false);
        
        int lastBottom = 0;
        // Same rule for height, using paddingBottom for the bottom frame edge.
        if (lastArea.height < clientArea.height) {
            lastBottom = (clientArea.height - lastArea.height) + paddingBottom;
        }
        if (lastArea.height > clientArea.height) {
            lastBottom = paddingBottom;
        }
        redraw(clientArea.x, clientArea.y + clientArea.height - lastBottom, clientArea.width, lastBottom, false);
        lastArea = clientArea;
    }

    @Override
    public void resetFont() {
        // Goes through setFont, so a layout pass follows.
        this.setFont(FontFactory.getDefaultFont());
    }    
}
