/*
 * Draws a fan-speed dial into an offscreen image and shows it above a name label whose colour
 * flags a reading at or under the limit. Callers call init once to store the raw reading byte, the
 * limit byte and their display strings, then call updateValue or setNA for each new sample. Each
 * of those redraws the buffer before asking Swing to repaint, and paintComponent only copies that
 * buffer, so the dial stays blank until one of them runs. The inner meter stores readings as 255
 * minus the raw byte, and paintContent turns that back into a needle angle. The outer isNA flag,
 * read by the meter's paintBufferImage, picks between the dial and an N/A face.
 */
package EvriVex.blade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class JFanPanel extends JPanel {
  public JFanMeter fanMeter = new JFanMeter();
  JLabel NameLabel = new JLabel();
  JLabel ValueLabel = new JLabel();
  JLabel MaxLabel = new JLabel();
  JLabel MinLabel = new JLabel();

  int SensorNumber;
  int M;
  int B;
  int RExp;
  int BExp;
  int Linearization;
  boolean isNA = false;

  public JFanPanel() {
    initComponents();

  }

  /**
   * Stores the reading as 255 minus the unsigned byte, so raw 0x30 gives 207. The name turns red
   * when the limit text is at least the shown value: with limit "1777", "1500" is red and "4800"
   * is blue. Both strings must parse as doubles or parseDouble throws. The exception is "N/A",
   * which forces the stored reading to 255 and compares as 0, so any non-negative limit then turns
   * the name red.
   */
  public void updateValue(byte value, String valueString) {
    fanMeter.m_FanReading = (255 - (value & 0xff));
    fanMeter.m_ShowString = valueString;
    if (fanMeter.m_ShowString.equals("N/A"))
      fanMeter.m_FanReading = 255;
    double low = Double.parseDouble(fanMeter.m_HighString);
    // N/A reads as 0, where the meter above puts the needle.
    double fan = fanMeter.m_ShowString.equals("N/A") ? 0 : Double.parseDouble(fanMeter.m_ShowString);
    if (low >= fan) {
      NameLabel.setForeground(Color.RED);

    } else {
      NameLabel.setForeground(Color.BLUE);
    }
    // Clearing isNA before the redraw makes paintBufferImage draw the dial rather than the N/A
    // face.
    isNA = false;
    fanMeter.paintBufferImage();
    fanMeter.repaint();

  }
  
  /**
   * Sets the shared flag before the redraw so paintBufferImage chooses paintNA; the label goes
   * back to blue whatever colour updateValue last gave it.
   */
  public void setNA() {
    isNA = true;    
    fanMeter.paintBufferImage();
    fanMeter.repaint();
    this.NameLabel.setForeground(Color.BLUE);
  }

  public void animation() {
  }

  /**
   * Only stores values and strings and adds the two components to the BorderLayout set in the
   * constructor; nothing is drawn into the buffer until updateValue or setNA runs.
   */
  public void init(String labelName, byte value, byte low, String valueString, String lowString) {
    fanMeter.setValue(value, low);
    fanMeter.setString(valueString, lowString);
    fanMeter.setBorder(new EtchedBorder());

    NameLabel.setText(labelName);

    NameLabel.setBorder(new EtchedBorder());
    NameLabel.setForeground(Color.blue);

    NameLabel.setHorizontalAlignment(SwingConstants.CENTER);

    add(BorderLayout.SOUTH, NameLabel);
    add(BorderLayout.CENTER, fanMeter);

  }

  private void initComponents() {
    this.setLayout(new BorderLayout());
  }

  /**
   * Reads length bytes little-endian, starting from the highest index: bytes 0x34, 0x12 at offset
   * give 0x1234. Beyond four bytes, the early bytes are shifted out of the int.
   */
  private int ByteToInt(byte bytesrc[], int offset, int length) {
    int intdes = 0;
    for (int i = (offset + length - 1); i >= offset; i--) {
      intdes = (intdes << 8) + (bytesrc[i] & 0xff);
    }
    return intdes;
  }

  /**
   * Writes intsrc as four little-endian bytes, low byte first; the array must reach offset+3 or an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  private void IntToByte(byte bytedest[], int offset, int intsrc) {
    bytedest[offset + 0] = (byte) (intsrc);
    bytedest[offset + 1] = (byte) (intsrc >> 8);
    bytedest[offset + 2] = (byte) (intsrc >> 16);
    bytedest[offset + 3] = (byte) (intsrc >> 24);
  }
  
  /**
   * Parses the shown string as an int, so "N/A" or decimal text such as "1500.5" yields 0.
   */
  public float getValue() {
    int value = 0;
    try {
      value = Integer.parseInt(fanMeter.m_ShowString);
    } catch (NumberFormatException ex) {}
    return value;
  }
  
  /**
   * A fixed 15000, independent of the 0 to 255 byte range the dial draws.
   */
  public float maxValue() {
    return 15000f;
  }
  
  public float getOffset() {
    return 0f;
  }
  
  public String getTitle() {
    return NameLabel.getText();
  }
  /**
   * Returns -1; the meter holds only one limit, which lowLimit reports.
   */
  public float highLimit() {
    return -1f;
  }
  
  /**
   * Reads the same limit text that updateValue compares against; unparsable text gives 0.
   */
  public float lowLimit() {
    int value = 0;
    try {
      value = Integer.parseInt(fanMeter.m_HighString);
    } catch (NumberFormatException ex) {}
    return value;
  }
  
  /**
   * Keeps the reading and limit as 255 minus the raw byte, along with their display strings, and
   * draws everything into bimg. The dial spans 270 degrees, from 225 degrees at raw 0 clockwise to
   * about -44 degrees at raw 255.
   */
  public class JFanMeter extends JPanel {
    boolean showLimit = false;
    int value;
    Color colorvalue;

    /**
     * Both stored values are masked with 0xff when painted, so these negative defaults act as 128
     * and 208, that is raw 127 and raw 47.
     */
    int m_HighLimit = -128;
    int m_FanReading = -48;
    String m_ShowString = "4800";
    String m_HighString = "1777";
    private BufferedImage bimg;

    /**
     * Sweeps the needle upward from raw 0 on a background thread. With m_FanReading 207 (raw 48)
     * it posts 48 calls to the outer panel's updateValue, for raw 0 to 47, 50 ms apart, about 2.4
     * s in all. The step count is fixed when the thread starts, and an interrupt is swallowed
     * while the loop carries on.
     */
    public void animation() {
      Thread t = new Thread() {
        public void run() {

          int value1 = 255 - m_FanReading;
          for (int i = 0; i < value1; i++) {
            // each step is drawn on the event thread, which also paints the buffer
            final byte step = (byte) i;
            SwingUtilities.invokeLater(() -> updateValue(step, m_ShowString));

            try {
              sleep(50);
            } catch (InterruptedException e) {
            }
          }
        }
      };

      t.start();

    }

    /**
     * 80x80 is also the size of the offscreen image, because paintBufferImage sizes bimg from the
     * preferred size.
     */
    public JFanMeter() {
      super.setPreferredSize(new Dimension(80, 80));
    }

    /**
     * The reading uses the unsigned byte (0 to 255), but the limit subtracts the signed byte, so
     * 0xF0 gives 255 - (-16) = 271. paintContent masks that to 15, the same as 255 minus 240.
     */
    public void setValue(byte value, byte high) {

      m_FanReading = (255 - (value & 0xff));
      m_HighLimit = (255 - high);

    }

    public void setString(String valueString, String HighString) {
      m_ShowString = valueString;
      m_HighString = HighString;
    }

    /**
     * Only copies the last buffered image, and draws nothing while no image exists yet.
     */
    @Override
    public void paintComponent(Graphics g) {
      if (bimg != null) {

        g.drawImage(bimg, 0, 0, this);

      }
    }

    /**
     * The image is created once from the preferred size, so later size changes don't resize it;
     * each call draws over that same image.
     */
    public void paintBufferImage() {
      Dimension d = getPreferredSize();
      if (bimg == null) {
        bimg = new BufferedImage((int) d.getWidth(), (int) d.getHeight(), BufferedImage.TYPE_INT_ARGB);

      }
      if (bimg == null) {
        return;
      }
      if (isNA) 
        paintNA();
      else
        paintContent();
    }
    /**
     * Fills the same grey face as paintContent and writes N/A in white over a black shadow one
     * pixel down and right. Its x position uses the width of "RPM", so N/A sits where the RPM
     * caption would.
     */
    private void paintNA() {
      Graphics graphics = bimg.createGraphics();
      Graphics2D g = (Graphics2D) graphics;
      Dimension rcBounds = getPreferredSize();
      int m_Radius = rcBounds.height > rcBounds.width ? rcBounds.width : rcBounds.height;
      m_Radius = m_Radius / 2;

      int centerx = (int) (rcBounds.width / 2.0);
      int centery = (int) (rcBounds.height / 2.0);

      // draw background
      g.setColor(Color.lightGray);

      int xleft = 0, xtop = 0, xright = rcBounds.width - 1, xbottom = rcBounds.height - 2;

      GradientPaint comet = new GradientPaint(xleft, xtop, Color.gray, 0, xbottom, Color.gray);
      g.setPaint(comet);
      g.fillRect(0, 0, xright, xbottom);
 
      g.setColor(Color.white);
      Font mFont = new Font("New Times Roman", Font.BOLD, 11);
      g.setFont(mFont);
      FontMetrics fm = g.getFontMetrics(mFont);
      int fwidth = fm.stringWidth("RPM");
      g.setColor(Color.black);
      g.drawString("N/A", centerx - (int) (fwidth / 2.0) + 2 + 1, centery - (int) ((m_Radius * 0.8) / 2.0) + 6
          + 1);
      g.setColor(Color.white);
      g.drawString("N/A", centerx - (int) (fwidth / 2.0) + 2, centery - (int) ((m_Radius * 0.8) / 2.0) + 6);
      g.dispose();
    }
    private void paintContent() {
      Graphics graphics = bimg.createGraphics();
      Graphics2D g = (Graphics2D) graphics;
      // add anti_aliasing support
      RenderingHints hints = new RenderingHints(null);
      hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.addRenderingHints(hints);

      // 180 slots is ample: the red wedge uses at most 31 points (the centre, 28 arc steps, the
      // exact end point and the centre again) and the needle uses 4.
      int[] cPointx = new int[180];
      int[] cPointy = new int[180];
      // get component size
      Dimension rcBounds = getPreferredSize();
      // The radius is half the shorter side: at 80x80 it is 40, so the arc lies at 32 px (0.8),
      // the ticks run from 28 to 32 px and the needle tip reaches 34 px.
      int m_Radius = rcBounds.height > rcBounds.width ? rcBounds.width : rcBounds.height;
      m_Radius = m_Radius / 2;

      int centerx = (int) (rcBounds.width / 2.0);
      int centery = (int) (rcBounds.height / 2.0);

      // draw background
      g.setColor(Color.lightGray);

      int xleft = 0, xtop = 0, xright = rcBounds.width - 1, xbottom = rcBounds.height - 2;

      GradientPaint comet = new GradientPaint(xleft, xtop, Color.gray, 0, xbottom, Color.gray);
      g.setPaint(comet);
      g.fillRect(0, 0, xright, xbottom);

      g.setColor(Color.white);

      // off-line image edges
      g.drawLine(xright, xtop, xright, xbottom);
      g.drawLine(xright, xbottom, xleft, xbottom);

      // paint the colored range
      g.setColor(Color.red);

      cPointx[0] = centerx;
      cPointy[0] = centery;
      int i = 1;
      // Walks the arc 10 degrees at a time from 225 down to the limit's angle, -45 + (255 - raw
      // limit) * 270 / 256. With raw limit 32 (stored 223) the cut-off is -45 + 235 = 190, so 225,
      // 215, 205 and 195 are added. The red wedge thus covers readings from raw 0 up to the limit.
      for (int angle = 225; angle >= -45 + (int)((m_HighLimit & 0xff) * 270d / 256d); angle -= 10) {

        cPointx[i] = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
        cPointy[i] = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));

        i++;
      }
      // Adds the unrounded limit angle (about 190.2 in that example), so the wedge edge is not
      // snapped to the 10-degree grid.
      cPointx[i] = centerx + (int) (m_Radius * 0.8 * Math.cos((-45.0 + ((m_HighLimit & 0xff)) * 270.0 / 256.0)
          / 180.0 * 3.141596));
      cPointy[i] = centery - (int) (m_Radius * 0.8 * Math.sin((-45.0 + ((m_HighLimit & 0xff)) * 270.0 / 256.0)
          / 180.0 * 3.141596));
      i++;
      cPointx[i] = centerx;
      cPointy[i] = centery;
      // Only i points are passed, so the trailing centre copy is left out; the polygon still
      // closes back to the centre at index 0.
      g.fillPolygon(cPointx, cPointy, i);
      // paint the black range
      g.setColor(Color.black);
      // The outer arc is drawn as chords between points 10 degrees apart, from -45 to 225 degrees
      // at 0.8 radius.
      int angle = -45, ix2, iy2, ix1 = centerx
          + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596)), iy1 = centery
          - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));
      for (angle = -35; angle < 226; angle += 10) {

        ix2 = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
        iy2 = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));

        g.drawLine(ix1, iy1, ix2, iy2);

        ix1 = ix2;
        iy1 = iy2;
      }
      // Draws 28 tick marks, one every 10 degrees from -45 to 225, between 0.7 and 0.8 radius.
      for (angle = -45; angle < 226; angle += 10) {
        ix1 = centerx + (int) (m_Radius * 0.7 * Math.cos(angle / 180.0 * 3.141596));
        iy1 = centery - (int) (m_Radius * 0.7 * Math.sin(angle / 180.0 * 3.141596));

        ix2 = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
        iy2 = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));

        g.drawLine(ix1, iy1, ix2, iy2);

      }
      // The chord start must be reset to -45 before the white pass, which redraws the arc and
      // ticks one pixel up and left of the black ones to give a raised edge.
      angle = -45;

      ix1 = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
      iy1 = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));
      // paint the white border
      g.setColor(Color.white);
      for (angle = -35; angle < 226; angle += 10) {

        ix2 = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
        iy2 = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));

        g.drawLine(ix1 - 1, iy1 - 1, ix2 - 1, iy2 - 1);

        ix1 = ix2;
        iy1 = iy2;
      }
      for (angle = -45; angle < 226; angle += 10) {
        ix1 = centerx + (int) (m_Radius * 0.7 * Math.cos(angle / 180.0 * 3.141596));
        iy1 = centery - (int) (m_Radius * 0.7 * Math.sin(angle / 180.0 * 3.141596));

        ix2 = centerx + (int) (m_Radius * 0.8 * Math.cos(angle / 180.0 * 3.141596));
        iy2 = centery - (int) (m_Radius * 0.8 * Math.sin(angle / 180.0 * 3.141596));

        g.drawLine(ix1 - 1, iy1 - 1, ix2 - 1, iy2 - 1);

      }

      // paint the needle
      g.setColor(Color.black);
      // Turns the stored value back into the raw byte: m_FanReading 207 is raw 48, giving 225 -
      // 48/256*270 = 174.375, truncated to 174 degrees. Raw 0 points at 225 degrees and raw 255 at
      // -43.
      angle = (int) (225 - (255 - (m_FanReading & 0xff)) / 256.0 * 270.0);
      // The needle is a four-point kite: the tip lies at 0.85 radius along the angle, and three
      // short points lie at 0.1 radius at 90, 180 and 270 degrees from it.
      cPointx[0] = centerx + (int) (m_Radius * 0.85 * Math.cos(angle / 180.0 * 3.141596));
      cPointy[0] = centery - (int) (m_Radius * 0.85 * Math.sin(angle / 180.0 * 3.141596));
      cPointx[1] = centerx + (int) (m_Radius * 0.1 * Math.cos((90 + angle) / 180.0 * 3.141596));
      cPointy[1] = centery - (int) (m_Radius * 0.1 * Math.sin((90 + angle) / 180.0 * 3.141596));
      cPointx[2] = centerx + (int) (m_Radius * 0.1 * Math.cos((180 + angle) / 180.0 * 3.141596));
      cPointy[2] = centery - (int) (m_Radius * 0.1 * Math.sin((180 + angle) / 180.0 * 3.141596));
      cPointx[3] = centerx + (int) (m_Radius * 0.1 * Math.cos((270 + angle) / 180.0 * 3.141596));
      cPointy[3] = centery - (int) (m_Radius * 0.1 * Math.sin((270 + angle) / 180.0 * 3.141596));
      g.fillPolygon(cPointx, cPointy, 4);
      // The same kite is drawn in white one pixel up and left, leaving a black edge on the lower
      // right.
      g.setColor(Color.white);
      angle = (int) (225 - (255 - (m_FanReading & 0xff)) / 256.0 * 270.0);
      cPointx[0] = centerx + (int) (m_Radius * 0.85 * Math.cos(angle / 180.0 * 3.141596)) - 1;
      cPointy[0] = centery - (int) (m_Radius * 0.85 * Math.sin(angle / 180.0 * 3.141596)) - 1;
      cPointx[1] = centerx + (int) (m_Radius * 0.1 * Math.cos((90 + angle) / 180.0 * 3.141596)) - 1;
      cPointy[1] = centery - (int) (m_Radius * 0.1 * Math.sin((90 + angle) / 180.0 * 3.141596)) - 1;
      cPointx[2] = centerx + (int) (m_Radius * 0.1 * Math.cos((180 + angle) / 180.0 * 3.141596)) - 1;
      cPointy[2] = centery - (int) (m_Radius * 0.1 * Math.sin((180 + angle) / 180.0 * 3.141596)) - 1;
      cPointx[3] = centerx + (int) (m_Radius * 0.1 * Math.cos((270 + angle) / 180.0 * 3.141596)) - 1;
      cPointy[3] = centery - (int) (m_Radius * 0.1 * Math.sin((270 + angle) / 180.0 * 3.141596)) - 1;
      g.fillPolygon(cPointx, cPointy, 4);

      // text is drawn without anti-aliasing
      hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      g.addRenderingHints(hints);
      g.setColor(Color.white);
      Font mFont = new Font("New Times Roman", Font.BOLD, 11);
      g.setFont(mFont);
      FontMetrics fm = g.getFontMetrics(mFont);
      // RPM is centred horizontally above the centre: at radius 40 its baseline is 40 - 16 + 6 =
      // 30, with a black copy one pixel down and right as a shadow.
      int fwidth = fm.stringWidth("RPM");
      g.setColor(Color.black);
      g.drawString("RPM", centerx - (int) (fwidth / 2.0) + 2 + 1, centery - (int) ((m_Radius * 0.8) / 2.0) + 6
          + 1);
      g.setColor(Color.white);
      g.drawString("RPM", centerx - (int) (fwidth / 2.0) + 2, centery - (int) ((m_Radius * 0.8) / 2.0) + 6);
      g.setColor(Color.yellow);
      mFont = new Font("New Times Roman", Font.PLAIN, 13);
      g.setFont(mFont);
      fm = g.getFontMetrics(mFont);
      // The reading text is centred on its own width near the bottom: at radius 40 its baseline is
      // 40 + 32 - 6 = 66.
      fwidth = fm.stringWidth(m_ShowString);
      g.setColor(Color.black);

      g.drawString(m_ShowString, centerx - (int) (fwidth / 2.0) + 1, centery + (int) (m_Radius * 0.8) - 6 + 1);
      g.setColor(Color.yellow);
      g.drawString(m_ShowString, centerx - (int) (fwidth / 2.0), centery + (int) (m_Radius * 0.8) - 6);

      // When showLimit is true, the limit text goes in the lower-left corner in red over a black
      // shadow.
      if (showLimit) {
        mFont = new Font("New Times Roman", Font.PLAIN, 11);
        g.setFont(mFont);
        fm = g.getFontMetrics(mFont);
        fwidth = fm.stringWidth(m_HighString);
        g.setColor(Color.black);
        g.drawString(m_HighString, 2, xbottom - 3 + 1);
        g.setColor(Color.red);
        g.drawString(m_HighString, 1, xbottom - 3);
      }
      g.dispose();
    }

  }

}
