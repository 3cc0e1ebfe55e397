/*
 * An ArrayList of Chapter that can also find and remove entries by title.
 */
package com.tormelin.changdulib.parser.umd;

import java.util.ArrayList;

public class ChapterCollection extends ArrayList<Chapter>{
	public  int indexOf( String chapterName)
	{
		Chapter pmbChap = null;
		for(int i = 0; i < size(); i++)
		{
			pmbChap = this.get(i);
			if(pmbChap == null){
				continue ;
			}
			// Null entries are skipped and the first title match wins.
			if(pmbChap.getTitle().equals(chapterName))
				return i;
		}
		return -1;
	}
	
	public void remove(String chapterName)
	{
		int tmpIndex = this.indexOf(chapterName);
		// Removes only the first match; a title that is absent changes nothing.
		if(tmpIndex != -1){
			super.remove(tmpIndex);
		}
	}

	@Override
	public void clear()
	{
		for(int i = 0; i < this.size(); i++){
			super.get(i);
		}
		
		super.clear();
	}
}
