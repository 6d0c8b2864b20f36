/*
 * Collects lines for a comment block, prefixing "; " to non-blank text not already starting with
 * ';'. write emits each line with a newline and wraps failures in NGException.
 */
package ibi.ngxxj;

import java.io.BufferedWriter;

public class NGCommentBlock extends NGAbstractNode{
	public void addEmptyLine() {
		elements.add(" ");
	}

	@Override
	public void add(String comment) {
		if(comment.trim().startsWith(";")||comment.trim().length()==0)
			elements.add(comment);
		else
			elements.add("; "+comment);
		
	}
	@Override
	public void write(BufferedWriter target) throws NGException{
		try{
		for (int i = 0; i < elements.size(); i++) {
			target.write(elements.get(i).toString());
			target.newLine();
		}
	}catch(Exception e)
	{
		throw new NGException(e.getMessage());
	}
	}

}
