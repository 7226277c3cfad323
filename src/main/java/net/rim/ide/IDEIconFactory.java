/*
 * Builds small hand-drawn Swing icons for the IDE's browser and caches them in one shared static
 * Hashtable, so each distinct look is built once. The static getters build a string key from a
 * kind prefix, the low three attribute bits and the open flag, then return the cached icon or
 * create and store one while holding the cache lock. A browse icon pairs a kind glyph (three
 * stacked boxes for classes and interfaces, a colored ball or box for members) with a protection
 * glyph (lock or key), placed side by side in two cells. All glyphs are painted pixel by pixel in
 * shades derived from one base color.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.Icon;

/**
 * Creates icons for use in the IDE
 */

class IDEIconFactory
	{
	/**
	 * Every read and write happens inside synchronized(_cache), so the get-then-put in each getter
	 * is atomic and two threads never build two icons for one key.
	 */
	private static Hashtable _cache = new Hashtable();

	/**
	 * Only attributes&7 goes into a cache key. For example, 0x1D and 0x5 both give "5" and share
	 * one icon, because BrowseIcon and the protection icon read only those three bits.
	 */
	private static final int RELEVANT_MASK = 0x7;

	/**
	 * Kind codes for BrowseIcon's switch. Each getter pairs one with its own key prefix, so
	 * different kinds never share a cache entry.
	 */
	private static final int ICON_CLASS = 1;
	private static final int ICON_INTERFACE = 2;
	private static final int ICON_FIELD = 3;
	private static final int ICON_CONSTRUCTOR = 4;
	private static final int ICON_METHOD = 5;

	/**
	 * Creates the single IncompleteIcon on first use and returns that same instance on every later
	 * call.
	 */
	static Icon getIncompleteIcon()
		{
		synchronized (_cache)
			{
			Icon result = (Icon)_cache.get("incomplete");
			if (result == null)
				{
				result = new IncompleteIcon();
				_cache.put("incomplete",result);
				}
			return result;
			}
		}

	/**
	 * Same lazy pattern as getIncompleteIcon, under the fixed key "bad".
	 */
	static Icon getBadIcon()
		{
		synchronized (_cache)
			{
			Icon result = (Icon)_cache.get("bad");
			if (result == null)
				{
				result = new BadIcon();
				_cache.put("bad",result);
				}
			return result;
			}
		}

	/**
	 * Same lazy pattern, under the fixed key "package".
	 */
	static Icon getPackageIcon()
		{
		synchronized (_cache)
			{
			Icon result = (Icon)_cache.get("package");
			if (result == null)
				{
				result = new PackageIcon();
				_cache.put("package",result);
				}
			return result;
			}
		}

	/**
	 * Interfaces and classes use different prefixes and kind codes, so the same attributes give a
	 * gray three-box icon for an interface and a colored one for a class.
	 */
	static Icon getClassIcon(int attributes, boolean isInterface, boolean open)
		{
		if (isInterface)
			return getBrowseIcon("iface",ICON_INTERFACE,attributes,open);
		else
			return getBrowseIcon("cls",ICON_CLASS,attributes,open);
		}

	/**
	 * Each kind gets its own colored ball or box, beside the open-lock icon for its protection
	 * bits.
	 */
	static Icon getFieldIcon(int attributes)
		{
		return getBrowseIcon("fld",ICON_FIELD,attributes,true);
		}

	static Icon getConstructorIcon(int attributes)
		{
		return getBrowseIcon("ctor",ICON_CONSTRUCTOR,attributes,true);
		}

	static Icon getMethodIcon(int attributes)
		{
		return getBrowseIcon("meth",ICON_METHOD,attributes,true);
		}

	/**
	 * Appends the hex of the masked attributes and "true"/"false" to the prefix; for example
	 * ("meth", 6, true) gives "meth6true". On a miss the BrowseIcon constructor calls
	 * getProtectionIcon, which locks _cache again; this works because Java monitors are reentrant
	 * for the same thread.
	 */
	private static Icon getBrowseIcon(String key,int type,int attributes,boolean open)
		{
		synchronized (_cache)
			{
			key+=Integer.toHexString(attributes&RELEVANT_MASK) +
				Boolean.toString(open);

			Icon result = (Icon)_cache.get(key);
			if (result != null)
				return result;

			result = new BrowseIcon(type,attributes,open);
			_cache.put(key,result);
			return result;
			}
		}

	/**
	 * Keys start with "prot". When open is false the attribute bits don't change the image, yet
	 * each masked value still gets its own cache entry holding its own red KeyIcon.
	 */
	private static Icon getProtectionIcon(int attributes,boolean open)
		{
		synchronized (_cache)
			{
			String key = "prot" + Integer.toHexString(attributes&RELEVANT_MASK) +
				Boolean.toString(open);

			Icon result = (Icon)_cache.get(key);
			if (result != null)
				return result;

			if (!open)
				result = new KeyIcon(Color.red);
			else
				{
				// low two attribute bits select the lock style
				switch (attributes&3)
					{
					// Values 0 and 2 share a gray closed lock, 1 gets a gray open lock, and 3
					// falls to default, a red closed lock.
					case 0:
					case 2:
						result = new LockIcon(Color.lightGray,false);
						break;
					case 1:
						result = new LockIcon(Color.lightGray,true);
						break;
					default:
						result = new LockIcon(Color.red,false);
					}
				}

			_cache.put(key,result);
			return result;
			}
		}

	private static Color _outlineColor = Color.black;
	private static Color _hilightColor = Color.white;

	/**
	 * Scales each RGB channel by factor/4, so 3 gives 75%, 2 gives 50% and 1 gives 25%.
	 * Multiplying before dividing keeps precision: Color.blue's 255 with factor 3 becomes 765/4 =
	 * 191.
	 */
	private static Color getScaledColor(Color color,int factor)
		{
		return new Color(color.getRed()*factor/4,
							  color.getGreen()*factor/4,
							  color.getBlue()*factor/4);
		}

	/**
	 * A 7x7 shaded ball: one white highlight pixel at top left, a black outline of diagonals and
	 * edge dots, the base color next to the highlight, and darker shades toward the bottom right.
	 */
	private static class BallIcon implements Icon
		{
		private Color _color;

		BallIcon(Color color)
			{
			_color = color;
			}

		public int getIconHeight() { return 7; }
		public int getIconWidth() { return 7; }

		protected void paintBall(Color color,Graphics g)
			{
			g.setColor(_hilightColor);
			g.drawLine(2,2,2,2);

			g.setColor(_outlineColor);
			g.drawLine(2,0,0,2);
			g.drawLine(4,0,6,2);
			g.drawLine(0,4,2,6);
			g.drawLine(4,6,6,4);
			g.drawLine(3,0,3,0);
			g.drawLine(0,3,0,3);
			g.drawLine(3,6,3,6);
			g.drawLine(6,3,6,3);

			g.setColor(color);
			g.drawLine(1,2,2,3);
			g.drawLine(2,1,3,2);
			g.drawLine(3,3,3,3);

			g.setColor(getScaledColor(color,3));
			g.drawLine(1,3,1,4);
			g.drawLine(2,4,3,4);
			g.drawLine(3,1,4,1);
			g.drawLine(4,2,4,3);

			g.setColor(getScaledColor(color,2));
			g.drawLine(4,4,4,4);

			g.setColor(getScaledColor(color,1));
			g.drawLine(5,2,5,4);
			g.drawLine(2,5,4,5);
			}

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			// Painting uses coordinates relative to the icon's origin; translating back restores
			// the Graphics, so a caller that reuses it, such as BrowseIcon, sees no leftover
			// offset.
			g.translate(x,y);
			paintBall(_color,g);
			g.translate(-x,-y);
			}
		}

	private static class BoxIcon implements Icon
		{
		private Color _color;

		BoxIcon(Color color)
			{
			_color = color;
			}

		/**
		 * Constructor with no color, used by ThreeBoxIcon, which passes its colors straight to
		 * paintBox and never sets _color.
		 */
		protected BoxIcon()
			{
			}

		public int getIconHeight() { return 7; }
		public int getIconWidth() { return 7; }

		protected void paintBox(Color color,Graphics g)
			{
			g.setColor(_hilightColor);
			g.drawLine(1,2,3,2);

			g.setColor(_outlineColor);
			g.drawLine(0,2,0,6);
			g.drawLine(1,6,4,6);
			g.drawLine(5,5,5,5);
			g.drawLine(6,4,6,1);
			g.drawLine(6,0,2,0);
			g.drawLine(1,1,1,1);

			g.setColor(color);
			g.drawLine(2,1,4,1);

			g.setColor(getScaledColor(color,3));
			g.fillRect(1,3,3,3);
			g.drawLine(4,2,5,1);

			g.setColor(getScaledColor(color,2));
			g.drawLine(4,3,4,5);

			g.setColor(getScaledColor(color,1));
			g.drawLine(5,2,5,4);
			}

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);
			paintBox(_color,g);
			g.translate(-x,-y);
			}
		}

	/**
	 * Paints the red box at offset (4,4) first so the yellow box at the origin overlaps it. It
	 * then adds a partial third box in blue at the lower left, all inside 11x11; the non-color
	 * variant makes all three light gray.
	 */
	private static class ThreeBoxIcon extends BoxIcon
		{
		private boolean _inColor;

		ThreeBoxIcon(boolean inColor)
			{
			_inColor = inColor;
			}

		public int getIconHeight() { return 11; }
		public int getIconWidth() { return 11; }

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			Color c1,c2,c3;

			if (_inColor)
				{
				c1 = Color.yellow;
				c2 = Color.blue;
				c3 = Color.red;
				}
			else
				{
				c1 = c2 = c3 = Color.lightGray;
				}

			g.translate(x,y);

			g.translate(4,4);
			paintBox(c3,g);
			g.translate(-4,-4);
			paintBox(c1,g);

			g.setColor(_outlineColor);
			g.drawLine(0,6,0,10);
			g.drawLine(0,10,3,10);

			g.setColor(getScaledColor(c2,3));
			g.fillRect(1,7,3,3);

			g.translate(-x,-y);
			}
		}

	/**
	 * The body is painted at offset (2,3). The latch is drawn at x 0 when open and 3 pixels
	 * further right when closed, so the two states differ only in where the latch sits.
	 */
	private static class LockIcon implements Icon
		{
		private Color _color;
		private boolean _open;

		LockIcon(Color color,boolean open)
			{
			_color = color;
			_open = open;
			}

		public int getIconHeight() { return 9; }
		public int getIconWidth() { return 9; }

		protected void paintLockBody(Color c,Graphics g)
			{
			g.setColor(c);
			g.fillRect(1,1,5,4);

			g.setColor(_outlineColor);
			g.drawLine(1,5,6,5);
			g.drawLine(6,5,6,1);
			g.drawLine(2,2,4,2);
			g.drawLine(3,3,3,3);

			g.setColor(getScaledColor(c,3));
			g.drawLine(0,1,0,5);
			g.drawLine(1,0,5,0);
			}

		protected void paintLockLatch(Color c,Graphics g)
			{
			g.setColor(_outlineColor);
			g.drawLine(0,1,0,2);

			g.setColor(getScaledColor(c,3));
			g.drawLine(1,0,3,0);
			g.drawLine(4,1,4,2);

			g.setColor(getScaledColor(c,1));
			g.drawLine(1,2,1,2);
			g.drawLine(1,1,3,1);
			g.drawLine(3,2,3,2);
			}

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);

			g.translate(2,3);
			paintLockBody(_color,g);
			g.translate(-2,-3);

			if (!_open)
				g.translate(3,0);
			paintLockLatch(_color,g);
			if (!_open)
				g.translate(-3,0);

			g.translate(-x,-y);
			}
		}

	/**
	 * A 7x11 key: a 5x4 head with one outline pixel as its hole, a 2x5 shaft below it, and teeth
	 * drawn as short diagonals on the right.
	 */
	private static class KeyIcon implements Icon
		{
		private Color _color;

		KeyIcon(Color color)
			{
			_color = color;
			}

		public int getIconHeight() { return 11; }
		public int getIconWidth() { return 7; }

		protected void paintKey(Color c,Graphics g)
			{
			g.setColor(c);
			g.fillRect(1,1,5,4);
			g.fillRect(3,5,2,5);

			g.setColor(_outlineColor);
			g.drawLine(1,0,5,0);
			g.drawLine(3,2,3,2);
			g.drawLine(0,1,0,3);
			g.drawLine(6,1,6,3);
			g.drawLine(1,4,1,4);
			g.drawLine(2,5,2,9);
			g.drawLine(3,10,5,8);
			g.drawLine(4,7,5,6);
			g.drawLine(4,5,5,4);
			}

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);
			paintKey(_color,g);
			g.translate(-x,-y);
			}
		}

	private static class BrowseIcon implements Icon
		{
		private Icon _icon1;
		private Icon _icon2;

		/**
		 * The kind glyph is centered in the left 13x15 cell and the protection glyph in the right
		 * one, which gives the 26x15 size reported below.
		 */
		private static final int ICON_SPACING_X = 13;
		private static final int ICON_SPACING_Y = 15;

		BrowseIcon(int type,int attributes,boolean open)
			{
			switch (type)
				{
				case ICON_CLASS:
					_icon1 = new ThreeBoxIcon(true);
					break;

				case ICON_INTERFACE:
					_icon1 = new ThreeBoxIcon(false);
					break;

				case ICON_FIELD:
				case ICON_CONSTRUCTOR:
				case ICON_METHOD:
					{
					// Member kinds differ only by color here: green for fields, red for
					// constructors, blue for methods.
					Color color = null;

					switch (type)
						{
						case ICON_FIELD:
							color = Color.green;
							break;

						case ICON_CONSTRUCTOR:
							color = Color.red;
							break;

						case ICON_METHOD:
							color = Color.blue;
							break;
						}

					// attribute bit 4 selects the box shape
					if ((attributes&4) == 0)
						_icon1 = new BallIcon(color);
					else
						_icon1 = new BoxIcon(color);
					}
					break;
				}

			// Fetched through the cache, so many BrowseIcons share one lock or key instance.
			_icon2 = getProtectionIcon(attributes,open);
			}

		public int getIconHeight() { return ICON_SPACING_Y*1; }
		public int getIconWidth() { return ICON_SPACING_X*2; }

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			// Centering example: a 7x7 ball is drawn at x+3, y+4, since (13-7)/2=3 and (15-7)/2=4.
			// A 9x9 lock in the right cell is drawn at x+13+2, y+3.
			_icon1.paintIcon(c,g,x+(ICON_SPACING_X-_icon1.getIconWidth())/2,
										y+(ICON_SPACING_Y-_icon1.getIconHeight())/2);
			_icon2.paintIcon(c,g,x+ICON_SPACING_X+(ICON_SPACING_X-
											_icon2.getIconWidth())/2,
										y+(ICON_SPACING_Y-_icon2.getIconHeight())/2);
			}
		}

	/**
	 * A 13x11 yellow package: a highlight line, faces shaded with getScaledColor levels 1 to 3,
	 * and a black outline drawn last so it sits on top.
	 */
	private static class PackageIcon implements Icon
		{
		private static final Color _packageColor = Color.yellow;

		public int getIconHeight() { return 11; }
		public int getIconWidth() { return 13; }

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);

			g.setColor(_hilightColor);
			g.drawLine(1,6,7,6);

			g.setColor(_packageColor);
			g.drawLine(4,3,10,3);
			g.drawLine(2,5,8,5);

			g.setColor(getScaledColor(_packageColor,1));
			g.drawLine(11,4,11,6);
			g.drawLine(9,6,9,8);

			g.setColor(getScaledColor(_packageColor,2));
			g.drawLine(11,3,8,6);
			g.drawLine(8,7,8,9);

			g.setColor(getScaledColor(_packageColor,3));
			g.fillRect(1,7,7,3);

			g.setColor(_outlineColor);
			g.drawLine(0,10,7,10);
			g.drawLine(8,10,12,6);
			g.drawLine(12,5,12,2);
			g.drawLine(11,2,2,2);
			g.drawLine(0,9,0,6);
			g.drawLine(1,5,3,3);
			g.drawLine(2,4,10,4);
			g.drawLine(10,5,10,7);
			g.drawLine(4,10,4,6);
			g.drawLine(5,5,5,1);
			g.drawLine(7,3,7,1);
			g.drawLine(9,3,10,1);
			g.drawLine(2,1,2,0);
			g.drawLine(3,0,4,0);
			g.drawLine(8,0,10,0);

			g.translate(-x,-y);
			}
		}

	/**
	 * Three raised light-gray 3x3 squares along the bottom, four pixels apart.
	 */
	private static class IncompleteIcon implements Icon
		{
		public int getIconHeight() { return 11; }
		public int getIconWidth() { return 11; }

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);

			g.setColor(Color.lightGray);
			g.fill3DRect(0,7,3,3,true);
			g.fill3DRect(4,7,3,3,true);
			g.fill3DRect(8,7,3,3,true);

			g.translate(-x,-y);
			}
		}

	/**
	 * An 11x11 cross: black corner dots and black diagonals on both sides of two red diagonals, so
	 * the red core has a dark edge.
	 */
	private static class BadIcon implements Icon
		{
		public int getIconHeight() { return 11; }
		public int getIconWidth() { return 11; }

		public void paintIcon(Component c,Graphics g,int x,int y)
			{
			g.translate(x,y);

			g.setColor(_outlineColor);
			g.drawLine(0,0,0,0);
			g.drawLine(0,10,0,10);
			g.drawLine(10,0,10,0);
			g.drawLine(10,10,10,10);

			g.drawLine(0,1,9,10);
			g.drawLine(0,2,8,10);
			g.drawLine(1,0,10,9);
			g.drawLine(2,0,10,8);

			g.drawLine(0,9,9,0);
			g.drawLine(0,8,8,0);
			g.drawLine(1,10,10,1);
			g.drawLine(2,10,10,2);

			g.setColor(Color.red);
			g.drawLine(1,1,9,9);
			g.drawLine(1,9,9,1);

			g.translate(-x,-y);
			}
		}
	}
