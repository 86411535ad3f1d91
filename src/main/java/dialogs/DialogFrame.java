package dialogs;

import dialog.DialogStyle;
import f2.l_2;
import r1.m_2;
import ui.scroll.BaseScreen;

/**
 * Dialog layout whose bounds derive from the image proportions and the screen size passed as sw
 * and sh.
 */
public class DialogFrame extends DialogStyle {

	public DialogFrame(int sw, int sh, m_2 image, int h) {
		// For example, image c()=800, b()=600 and h=432 give a width of 576.
		int w = (int)(image.c()*(h/(float)image.b()));
		dialogBounds.h(0, 0, w, h);

		// Square button with side 10% of sh. For example, sh 720 gives d=72.
		int d = sh*10/100;
		int bx = (int)(getDialogBounds().d()*98/100f - d*55/100);
		int by = (int)(getDialogBounds().c()*96/100f - d*50/100);
		buttonBounds.h(bx, by, d, d);

		w = (int)getDialogBounds().d();
		h = (int)(sh*6.8f/100);
		int y = h*60/100;

		itemsBounds.h(0, y, w, h);

		int textOffsetX = (int)(getDialogBounds().d()*5/100f);
		int textOffsetY = (int)(getDialogBounds().c()*22/100f);
		w = (int)(getDialogBounds().d() - getDialogBounds().d()*10/100f);
		h = (int)(getDialogBounds().c()*54/100f);
		bodyBounds.h(textOffsetX, textOffsetY, w, h);

		y = (int)(getDialogBounds().c()*94/100f);
		w = (int)getDialogBounds().d();
		h = (int)(getDialogBounds().c()*6.5f/100f);
		titleBounds.h(0, y, w, h);

		textColor = titleColor = q1.b_2.e;

		titleSize = (int)(sh*8/100f);
		// Text size never drops below 10.
		textSize = Math.max(10, (int)(sh*3.5f/100f));
	}


	public DialogFrame(lobby.BaseScreen stage, m_2 image) {
		this(stage, image, stage.getScreenHeight()*56/100);
	}

	public DialogFrame(lobby.BaseScreen stage, m_2 image, int h) {
		this(stage.getScreenWidth()
				, stage.getScreenHeight(), image, h);
	}
	
	public DialogFrame(l_2 p, m_2 image, int h) {
		this((int)p.b, (int)p.c, image, h);
	}


	public DialogFrame(BaseScreen stage, m_2 image) {
		this(stage, image, stage.getScreenHeight()*56/100);
	}

	public DialogFrame(BaseScreen stage, m_2 image, int h) {
		// Passes the longer side as sw, while the lobby.BaseScreen overload passes the screen
		// width.
		this(stage.getLongerSide(), stage.getScreenHeight(), image, h);
	}
}
