/*
 * Colors XML or Javadoc text as it is drawn. Before each draw, getSyntaxInfo rescans the text just
 * before the start offset to learn whether drawing begins inside a tag, quote or comment.
 * drawUnselectedText then walks the range token by token, updating that state as tags, quotes and
 * comments open and close. In Javadoc mode '@' words are checked against a keyword table.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
* View for XML source contents.
*/
class IDEXmlView extends IDEView
{
	private boolean _javaDoc;

	/**
	 * Javadoc tag names; a word after '@' found in _keytable is colored as XML, any other as an
	 * error.
	 */
	private String[] _keywords={
		"author",
		"deprecated",
		"exception",
		"link",
		"param",
		"internal",
		"return",
		"see",
		"since",
		"throws",
		"version",
		"category"
		};

	private Hashtable _keytable;

	IDEXmlView(Element anElement)
	{ this(anElement,false); }

	IDEXmlView(Element anElement,boolean javaDoc)
	{
		super(anElement);
		_javaDoc = javaDoc;
		_keytable= new Hashtable();
		for(int i=0;i<_keywords.length;i++)
			_keytable.put(_keywords[i],_keywords[i]);
	}

	/**
	 * Returns the text from '<' through the next '>' when no other '<' comes first within left
	 * characters: "<a>" gives "<a>"; otherwise null.
	 */
	private String tagAt(char[] c,int start,int left)
	{
		int end;
		char ch = c[start];
		if(ch!='<')return null;
		end = start+1;
		ch = c[end];
		while(--left!=0)
		{
			if(ch=='>')
			{
				return new String(c,start,(end-start+1));
			}
			else if(ch=='<')return null;
			ch=c[++end];
		}
		return null;
	}//tagAt


/**
* XML syntax info.
*/
static class SyntaxInfo
{
	public boolean inTag;
	public boolean inComment;
	public boolean inQuote;
}//class SyntaxInfo

	private static boolean dashDash(char [] ca,int i)
	{
		try {return ca[i]=='-' && ca[i+1]=='-';}
		catch(Throwable th){return false;}
	}

/**
* 'state' machine to find out syntax information for beginning of block to be drawn,
*  by rescanning the text before it for quotes, tags and comments.
*/
private SyntaxInfo getSyntaxInfo(IDE ide,Document document,int pos,Segment temp)
{
	SyntaxInfo info=new SyntaxInfo();
	try
	{
		// Javadoc mode rescans nothing, so its state starts all false; otherwise look back by the
		// IDE's back-scan size, clamped at the document start.
		int start=pos-((_javaDoc)?0:ide.getSyntaxBackScanSize());

		if(start<0)
			start=0;
		document.getText(start,(pos-start),temp);//line bound
		char[] ca=temp.array;
		int tmpend=temp.offset+temp.count;
		for(int i=temp.offset;i<tmpend;)
		{
			int c=ca[i];
			// A backslash skips the next character, so an escaped quote does not toggle inQuote.
			if(c=='\\'){i++;continue;}

			if(info.inQuote)
			{
				if(c=='"' || c=='\n')
					info.inQuote=false;
			}
			else
			{
				if(c=='"')
					info.inQuote=true;
				else if(c=='<')
				{
					info.inTag=true;
					// Checks the two characters after "<!", so "<!--" opens a comment; the "--"
					// just before '>' closes one.
					if(dashDash(ca,i+2))
						info.inComment=true;
				}
				else if(c=='>')
				{
					info.inTag=false;
					if(dashDash(ca,i-2))
						info.inComment=false;
				}
			}
			i++;
		}
	}
	catch(Throwable e){
	Util.logError(e);
	}
	return info;
}//getSyntaxInfo

/**
* Overridden colored text drawing.
*/
	protected int drawUnselectedText(Graphics g,int x,int y,int startOffset,int endOffset)
		 throws BadLocationException{
		try
		{
			Document document = getDocument();
			SyntaxInfo info = this.getSyntaxInfo(this._ide,document,startOffset,this
				._temp);
			int len;
			this._sizeDrawn=0;
			document.getText(startOffset,(endOffset-startOffset),this._buffer);
			len=(endOffset-startOffset);
			int i=0;
			int offset=this._buffer.offset;
			int left=len;
			char[] ca=this._buffer.array;
			FontMetrics fm = g.getFontMetrics(g.getFont());
			char c0,c1,c2;
			Color color=null;
			int totalDrawn=0;
			int drawn;

			while(i<len)
			{
				int size;
				c0=ca[offset];
				// Lookahead characters are 0 near the end of the range so the "!--" test cannot
				// read past it.
				c1=(left>=2)?ca[offset+1]:0;
				c2=(left>=3)?ca[offset+2]:0;
				size=1;//default;
				if(!info.inTag)//non tag first
				{
					color=(_javaDoc)?_ide.getColorJavadoc():_ide.getColorPlain();
					if(c0=='<')
					{
						size=1;
						info.inTag=true;
						color=_ide.getColorXml();
					}
					else if(c0=='@')
					{
						size=1;
						// Size covers '@' plus the rest of the word, so "@param" draws as one
						// 6-character token.
						WordInfo wi=wordAt(ca,(offset+1));
						if(wi!=null)
						{
							String tag=wi.string;
							size=wi.size+1;
							if(_keytable.get(tag)!=null)
							{
								color=_ide.getColorXml();
							}
							else
								color=_ide.getColorError();
						}
					}
				}
				else
				{
					if(info.inQuote)
					{
						size=scanQuoteTail('"',ca,offset,left);
						color=_ide.getColorLiteral();
						info.inQuote=false;
					}
					else if(info.inComment)
					{
						// The span stops before '>', so the next step sees it and resets all
						// state.
						size=scanEndHtmlComment(ca,offset,left);
						color=_ide.getColorComment();
						info.inComment=false;
					}
					else if(c0=='>')
					{
						// The closing '>' ends the tag, and a fresh SyntaxInfo also drops any
						// quote or comment flags.
						info=new SyntaxInfo() ;
						size=1;
						color=_ide.getColorXml();
					}
					else if(c0=='"')
					{
						info.inQuote=true;
						size=1;
						color=_ide.getColorLiteral();
					}
					else if(c0=='!'&& c1=='-'&& c2=='-')
					{
						info.inComment=true;
						size=2;
						color=_ide.getColorComment();
					}
					else
					{
						size=1;
						color=_ide.getColorXml();
					}
				}//drawing a tag.

				g.setColor(color);
				// _temp held the syntax rescan; it is now repointed at this token, clamped to the
				// characters left, while the loop still advances by the full size.
				_temp.array=this._buffer.array;
				_temp.offset=offset;
				_temp.count=(size>left)?left:size;
				Utilities.drawTabbedText(_temp,x,y,g,this,0);
				drawn=Utilities.getTabbedTextWidth(_temp,fm,x,this,0);
				x+=drawn;
				totalDrawn+=drawn;
				i+=size;
				this._sizeDrawn+=size;
				offset+=size;
				left-=size;
			}//burn through _buffer
			return totalDrawn;
		}
		catch(Throwable e)
		{
			Util.logError(e);
			return 0;
		}
	}//drawUnselectedText
}
