/*
 * Holds a checked flag that can be flipped and an integer reference fixed at construction.
 * CheckboxAdapter reads it to draw a checkbox.
 */
package it.milato.vini.android.ui.adapter;

public class CheckboxObject
{
	private boolean checked = false;
	private int filterReference = -1;

	public CheckboxObject(boolean c, int reference)
	{
		this.checked = c;
		this.filterReference = reference;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean getChecked()
	{
		return this.checked;
	}

	public void toggle()
	{
		this.checked = !(this.checked);
	}

	public int getFilterReference()
	{
		return this.filterReference;
	}
}
