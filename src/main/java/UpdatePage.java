/*
 * Builds an input Form from parallel arrays that describe each item, and draws a stats panel over
 * a background image. buildForm chooses the item kind by type code: text fields, a one-option
 * multiple-choice group or a four-option exclusive group. The items stay reachable through the
 * instance fields after the call returns. paintStats draws onto a Graphics supplied by the caller.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

final class UpdatePage {
	Form form = null;
	TextField inputFields[];
	ChoiceGroup yesNoGroup, regionGroup;
	Command okCommand = null, cancelCommand = null;
	boolean yesSelected;
    Image updateImage;
    UpdatePage(){
    	try{
    	     // A failed load only prints its trace, leaving updateImage null.
    	     updateImage= Image.createImage("/image/updataImage.png");
    	     }catch(Exception e){
    	       e.printStackTrace();  
    	      }
    }

	/**
	 * The arrays are indexed together, and labels.length drives the loop. type[i] picks the kind
	 * of labels[i], and texts, maxSizes and constraints are read only for type 1. Codes other than
	 * 1, 2 and 3 add nothing.
	 */
	final Form buildForm(int type[], String title, String labels[],
			String texts[], int maxSizes[], int constraints[], String okLabel,
			String cancelLabel) {
		int textFieldCount = 0;
		for (int i = 0; i < labels.length; i++) {
			if (type[i] == 1)
				textFieldCount++;
		}

		// The first pass sizes inputFields exactly; j counts text fields apart from i, so types
		// {1,2,1} fill inputFields[0] and inputFields[1].
		inputFields = new TextField[textFieldCount];

		form = new Form(title);

		for (int i = 0, j = 0; i < labels.length; i++) {
			switch (type[i]) {
			case 1:
				inputFields[j] = new TextField(labels[i], texts[i], maxSizes[i],
						constraints[i]);
				form.append(inputFields[j]);
				j++;
				break;
			case 2:
				yesNoGroup = new ChoiceGroup(labels[i], ChoiceGroup.MULTIPLE);
				yesNoGroup.insert(0, "是", null);
				// The single option starts checked according to yesSelected.
				yesNoGroup.setSelectedIndex(0, yesSelected);
				form.append(yesNoGroup);
				break;
			case 3:
				regionGroup = new ChoiceGroup(labels[i], ChoiceGroup.EXCLUSIVE);
				regionGroup.insert(0, "A区", null);
				regionGroup.insert(1, "B区", null);
				regionGroup.insert(2, "C区", null);
				regionGroup.insert(3, "D区", null);
				int x = regionGroup.getSelectedIndex();
				form.append(regionGroup);
				break;

			}

		}
		okCommand = new Command(okLabel, Command.OK, 1);
		cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		return form;
	}

	final void paintStats( int strength, int agility, int wisdom,
			int physique, int upgradePoints, Graphics g) {
		// The clip confines drawing to the 140 by 116 panel at (19, 40). Anchor 20 is TOP|LEFT, so
		// every position is a top-left corner.
		g.setClip(19, 40, 140, 116);
		g.drawImage(updateImage, 19, 40, 20);
		g.setColor(0, 0, 0);
        g.drawString("力量", 36, 85, 20);
        g.drawString("敏捷", 97, 85, 20);
        g.drawString("智力", 36, 101, 20);
        g.drawString("体力", 97, 101, 20);
        g.setColor(252, 4,4);
        g.drawString("升级点：", 57, 122, 20);
        g.drawString(String.valueOf(upgradePoints), 109, 123, 20);
        g.setColor(0, 0, 0);
		g.drawString(String.valueOf(strength), 69, 86, 20);
		g.drawString(String.valueOf(agility), 130, 86, 20);
		g.drawString(String.valueOf(wisdom), 69,102, 20);
		g.drawString(String.valueOf(physique), 130,102, 20);

	}
}
