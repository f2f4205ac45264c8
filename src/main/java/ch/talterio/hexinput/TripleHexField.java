package ch.talterio.hexinput;

import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 *
 * The class TripleHexField lets the user input something like
 * "37E1-896A-E23" but actually the class consists of 3
 * individual "HexSegmentField" where each of them has a maximum
 * count of 4 signs. Together they form a complete HexField.
 *
 */
public class TripleHexField extends BasePanel implements DocumentListener{
	

	/**
	 * Declarations of the 3 individual parts
	 */
	private HexSegmentField westField;
	/**
	 * Segments run left to right: west, center, east. getValue joins them in that order.
	 */
	private HexSegmentField centerField;
	private HexSegmentField eastField;
	
	
	
	/**
	 * Declarations for the separators 
	 */
	private TextLabel firstSeparator;
	private TextLabel secondSeparator;

	
	/**
	 * For component positioning
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	
	
	/**
	 * Logger, debug and warning output
	 */
	Logger logger = Logger.getLogger("FiscLog");
	
	
	/**
	 * Constructors
	 */
	public TripleHexField() {
		// Both constructors go through initLayout, so the segments and separators exist right
		// after construction.
		super();
		initLayout();
	}
	
	public TripleHexField(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initLayout();
	}
	
	
	
	/**
	 * This helper function instantiates
	 * - the 3 hex fields
	 * - the 2 separators
	 * - the layout manager
	 * and applies the listeners.
	 */
	private void initLayout(){
		
		/*
		 * initialize each single field
		 */
		westField = new HexSegmentField();
		// The document's constructor inserts an empty string. At that point signCount is still 0
		// and no next field is linked, so that insert moves no focus.
		westField.setDocument(new HexSegmentDocument(westField));
		westField.getDocument().addDocumentListener(this);
		westField.setSignCount(4);
		
		centerField = new HexSegmentField();
		centerField.setDocument(new HexSegmentDocument(centerField));
		centerField.getDocument().addDocumentListener(this);
		centerField.setSignCount(4);
	
		eastField = new HexSegmentField();
		eastField.setDocument(new HexSegmentDocument(eastField));
		eastField.getDocument().addDocumentListener(this);
		eastField.setSignCount(4);
		
		/*
		 * apply relations between the 3 fields
		 */
		westField.setNextField(centerField);
		// Chain west <-> center <-> east. Overflow moves forward and an emptied field moves back.
		// West has no previous field and east has no next one.
		centerField.setPreviousField(westField);
		centerField.setNextField(eastField);
		eastField.setPreviousField(centerField);

		
		/*
		 * initialize separators
		 */
		firstSeparator = new TextLabel("-");
		secondSeparator = new TextLabel("-");
		
		
		/*
		 * set whole borders left and right
		 */
		setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
		
		// Called after setSignCount, because it reads the sizes that setSignCount gives the
		// segments.
		applySize();
		
		/*
		 * Create layout
		 */
		setLayout(new GridBagLayout() );
		// 2 pixels of space on each side of every segment and separator.
		Insets in = new Insets(0, 2, 0, 2);
		
		
		/*
		 * add WEST field to component
		 */
		constraints.gridx	 	= 	0;
		constraints.gridy	 	= 	0;
		constraints.weightx		=	0;
		constraints.insets      = 	in;
		// No fill, so each segment keeps the fixed width from setSignCount.
		constraints.fill 		=   GridBagConstraints.NONE;
		// Reusing one constraints object works because GridBagLayout stores a copy on each add.
		add(westField, constraints);
		
		
		/*
		 * add first separator
		 */
		constraints.gridx	 	= 	1;
		constraints.gridy	 	= 	0;
		constraints.weightx		=	0;
		constraints.insets      = 	in;
		add(firstSeparator, constraints);
		
		
		/*
		 * add CENTER field to component
		 */
		constraints.gridx	 	= 	2;
		constraints.gridy	 	= 	0;
		constraints.weightx		=	0;
		constraints.insets      = 	in;
		constraints.fill 		=   GridBagConstraints.NONE;
		add(centerField, constraints);
		
		
		/*
		 * add second separator
		 */
		constraints.gridx	 	= 	3;
		constraints.gridy	 	= 	0;
		constraints.weightx		=	0;
		constraints.insets      = 	in;
		add(secondSeparator, constraints);
		
		
		/*
		 * add EAST field to component
		 */
		GridBagConstraints eastConstraints = new GridBagConstraints();
		// Separate object with the same values as the shared one, apart from gridx.
		eastConstraints.gridx	 	= 	4;
		eastConstraints.gridy	 	= 	0;
		eastConstraints.weightx		=	0;
		eastConstraints.insets   	= 	in;
		eastConstraints.fill 		=   GridBagConstraints.NONE;
		add(eastField, eastConstraints);
	}
	
	
	
	/**
	 * Calculates the total width of the field and applies it to
	 * size objects
	 */
	private void applySize(){
		int width=0;
		
		// Three segment widths plus 38; for example, three 40-pixel segments give 158.
		width = ((int) this.westField.getSize().getWidth())
			  + ((int) this.centerField.getSize().getWidth())
			  + ((int) this.eastField.getSize().getWidth())
			  + 19*2;
		
		if (width==0)
			width = 196;
		
		
		// Height follows the west segment, falling back to 20 when it is 0.
		int height = (int) this.westField.getSize().getHeight();
		
		if (height==0)
			height = 20;
	
		
		//Define the sizes
		Dimension size = new Dimension(width, height);
	    // All four sizes are equal, so the layout never stretches or shrinks the panel.
	    this.setSize(size);
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);
	}
	

	
	/**
	 * This overwritten function just helps to apply
	 * availabilities to the children components.
	 * @param value
	 */
	@Override
	public void setEnabled(boolean value){
		// The panel and all three segments share the enabled state; the separators are left as
		// they are.
		super.setEnabled(value);
		westField.setEnabled(value);
		centerField.setEnabled(value);
		eastField.setEnabled(value);
	}
	
	
	/**
	 * These functions are called, if something
	 * changes in the documents of children components.
	 * 
	 * They are only here for debugging purposes
	 */
	@Override
	public void insertUpdate(DocumentEvent arg0) {
		logger.debug("INSERTUPDATE !INSERTUPDATE !INSERTUPDATE !INSERTUPDATE !INSERTUPDATE ! \r\n");
	}
	@Override
	public void removeUpdate(DocumentEvent arg0) {
		logger.debug("removeUpdate !removeUpdate !removeUpdate !removeUpdate !removeUpdate ! \r\n");
	}
	@Override
	public void changedUpdate(DocumentEvent arg0) {
		logger.debug("changedUpdate !changedUpdate !changedUpdate !changedUpdate !changedUpdate ! \r\n");
	}
	
	
	/**
	 * This function returns the raw string value of the TripleHexField 
	 */
	public String getValue(){
	    // Always contains two dashes, even for empty segments: "37E1-896A-E23", or "--" when all
	    // are empty.
	    String returnValue="";
	    
		
		// ----------------- get west field value -----------------------
		int len=0;
		// A segment whose text cannot be read contributes an empty part.
		len = westField.getDocument().getLength();
		String westValue="";
	    try {
			westValue = westField.getDocument().getText(0, len).toString();
		} catch (BadLocationException e) {
			logger.warn("KONNTE WERT VON WEST NICHT HOLEN!------------------------");
			e.printStackTrace();
		}

		
		
		// ----------------- get center field value -----------------------
		len=0;
		len = centerField.getDocument().getLength();
		String centerValue="";
	    try {
			centerValue = centerField.getDocument().getText(0, len).toString();
		} catch (BadLocationException e) {
			logger.warn("KONNTE WERT VON CENTER NICHT HOLEN!----------------------");
			e.printStackTrace();
		}
		
		
		// ----------------- get east field value -----------------------
		len=0;
		len = eastField.getDocument().getLength();
		String eastValue="";
	    try {
			eastValue = eastField.getDocument().getText(0, len).toString();
		} catch (BadLocationException e) {
			logger.warn("KONNTE WERT VON EAST NICHT HOLEN!------------------------");
			e.printStackTrace();
		}
	    
	    
	    returnValue = westValue + "-" + centerValue + "-" + eastValue;
	    
		return returnValue;
	}
	
	
	///////////////////////////////////////////////////////////////////






	/**
	 * The class HexSegmentField is an input field for hexadecimal
	 * sign sequences.
	 * 
	 * For each field you have to define the MAXIMUM count of hex
	 * signs. It will then just accept it up to this count.
	 * The surplus signs of the input text will be passed on the next
	 * hexField and so on.
	 * Text-entries of more than one sign will accepted from as well --
	 * they will be treated like (sign-per-sign) keystrokes.
	 *
	 */
	protected class HexSegmentField extends InputField{
		/**
		 * Preferred height of a plain InputField, computed once; 0 means not yet computed.
		 */
		private int cachedHeight = 0;
		
		/** count of hex signs this field has as size */
		private int signCount=0;
		
		/** the next HexSegmentField */
		private HexSegmentField nextField;
		
		/** the before HexSegmentField */
		private HexSegmentField previousField;

		public HexSegmentField() {
			super();
		}
		
		public void setSignCount(int number){
			// Negative counts are rejected, but 0 is allowed.
			if (number<0)
				throw new IndexOutOfBoundsException("Cannot have less than 0 signs as width");
		
			// Size comes from the font at call time; a later font change does not resize the
			// field.
			setPreferredSize(preferredSizeFor(number));
			setMinimumSize(preferredSizeFor(number));
			setMaximumSize(preferredSizeFor(number));
			setSize(preferredSizeFor(number));
			signCount=number;
		}
		
		public int getSignCount() {
			return signCount;
		}
		
		public HexSegmentField getNextField() {
			return nextField;
		}
		
		public void setNextField(HexSegmentField nextField) {
			this.nextField = nextField;
		}
		
		public HexSegmentField getPreviousField() {
			return previousField;
		}
		
		public void setPreviousField(HexSegmentField previousField) {
			this.previousField = previousField;
		}
		
		private final Dimension preferredSizeFor(int number){
			FontMetrics fontMetrics;
			fontMetrics = this.getFontMetrics(this.getFont());
			// Before layout the height is 0, so the fallback height is used instead.
			int height = this.getHeight();
			
			if(height==0)
				height = fallbackHeight();
			
			// repeatString returns number+1 letters, so a sign count of 4 measures "EEEEE".
			int stringWidth = fontMetrics.stringWidth(repeatString("E", number));
			
			// Left and right insets are added so the letters fit inside the border.
			int inset =this.getInsets().left + this.getInsets().right;
			
			return new Dimension(stringWidth+inset, height);
			
		}
		
		private final int fallbackHeight() {
			// Builds a throwaway InputField only on the first call.
			if (cachedHeight == 0) {
				cachedHeight = new InputField().getPreferredSize().height;
			}
			
			return cachedHeight;
		}
		
		private String repeatString(String character, int number){
			StringBuffer buffer = new StringBuffer();
			
			for(int i=0; i<=number; i++){
				buffer.append(character);
			}
			
			return buffer.toString();
		}
		
	}
	
	
	
	
	
	/**
	 * class HexSegmentDocument:
	 * This document defines the behaviour of
	 * the inputted sequences, especially with arrow keys
	 * and the jump between neighbouring HexSegmentFields.
	 *
	 */
	private class HexSegmentDocument extends PlainDocument {
		
		/**
		 * By default the initial text is empty.
		 */
		private String initialText="";
		
		/**
		 * The HexSegmentField or TextField where this document
		 * belongs to.
		 */
		public HexSegmentField owner;
		
		
		/**
		 * Constructor
		 */
		public HexSegmentDocument(HexSegmentField owner) {
			super();
			// Must be set before the insert below, because insertString reads the owner's document
			// and sign count.
			this.owner = owner;	 
			
			// When this runs, setDocument has not been called yet, so insertString reads the
			// length of the owner's previous document.
			this.insertString(0, initialText, null);
		}
		
		
		/**
		 * This function is called, if the user inputs a key
		 * while the field is active OR if some text is pasted.
		 */
		@Override
		public void insertString(int offs, String str, AttributeSet a) {
			boolean jumpedToNextField=false;
			
			int len=0;
			String oldStringFilled="";

			// Once installed, owner.getDocument() is this document.
			len = owner.getDocument().getLength();
			if(len>0){
			    try {
					oldStringFilled = this.getText(0, len).toString();
			    } catch (BadLocationException e) {
			    	logger.warn("getText ERROR!------------------------");
					e.printStackTrace();
				}
			}
			
			// Dashes are dropped, so pasting "37E1-896A-E23" leaves only hex signs.
			str = str.replaceAll("-", "");
			// Old text plus input is checked together, so one non-hex sign rejects the whole
			// insert.
			String inputtedString = oldStringFilled + str;
			
			if ( inputtedString.matches("[0-9a-fA-F]*") ){
			
				// write the signs that fit into this field, cut off the remaining ones
				
				//write the big letters
				str= str.toUpperCase();
				
				int realLength = inputtedString.length();
				int possibleLength = owner.getSignCount();
				
				// For example, the field holds "37", the sign count is 4 and "E1896A" is pasted:
				// length 8, overflow 4, so "E1" stays here and "896A" goes on.
				int overflowSignNr = realLength - possibleLength;
				
				String toNextField=null;
				
				if (overflowSignNr>0){
					toNextField = str.substring(str.length()-overflowSignNr);
					str = str.substring(0, str.length()-overflowSignNr);
				}
	
				
				
				//insert in current field if something is inputted
				if(str.length()>0){ 
					try {
						super.insertString(offs, str, a);
					} catch (BadLocationException e) {
						e.printStackTrace();
						logger.warn("ERROR insertString!------------------------");
					}
				}
				
				
				//if there is something inputted, that doesn't fit here. Give it to next field.
				if (toNextField != null && owner.getNextField() != null){
					// Overflow goes through the next document's insertString, so a long paste
					// cascades to the east. Past east, with no next field, it is dropped.
					HexSegmentField next = owner.getNextField();
					Document doc = next.getDocument();
					
					try {
						// Focus moves before the insert. jumpedToNextField keeps the full-field
						// check below from moving it again.
						owner.getNextField().requestFocus();
						jumpedToNextField=true;
						doc.insertString(doc.getLength(), toNextField, a);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
				
				
			} else{
				logger.debug(" TEXT VOLL ODER EINGABE EINES NICHT HEX_ZEICHEN ------------------------------------------------------------------------");
				if(!str.equals("-"))
					Toolkit.getDefaultToolkit().beep();
			}
			
			// If the field is full now, jump to next field:
			if(jumpedToNextField==false && getLength()==owner.getSignCount() && owner.getNextField() != null){
				// Also fires when the field was already full, so any further key moves on to the
				// next field, with the caret at its end.
				owner.getNextField().requestFocus();
				
				HexSegmentField next = owner.getNextField();
				Document doc = next.getDocument();
				next.setCaretPosition(doc.getLength());
			}
		}
		
		
		
		/**
		 * This function is called when text is removed from the field,
		 * e.g. by pressing the BACKSPACE key.
		 */
		@Override
		public void remove(int offs, int len) {
			try {
				// Removal comes first; the jump-back check uses the length left afterwards.
				super.remove(offs, len);
				logger.debug("ES WIRD GEL\u00d6SCHT!------------------------");
			} catch(BadLocationException e) {
				logger.warn("ERROR remove!------------------------");
				e.printStackTrace();
			}
			
			
			// jump back to the field "before" if this field is now empty
			len=getLength();
			
			// Only when the deletion started at 0 and emptied the field, such as backspacing the
			// only sign. The caret goes to the end of the previous field, so further backspaces
			// continue there.
			if(offs==0 && len==0 && owner.getPreviousField() != null){
				owner.getPreviousField().requestFocus();
				
				HexSegmentField before = owner.getPreviousField();
				Document doc = before.getDocument();
				before.setCaretPosition(doc.getLength());
				logger.debug("RUFEN jumpToFieldBefore AUF!------------------------");
			}
		}
		
	}
}
