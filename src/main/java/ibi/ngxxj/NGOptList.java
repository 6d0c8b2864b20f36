/*
 * Holds a named variable and the values allowed for it, keyed in a HashMap so a repeated put adds
 * nothing; setCurrent accepts only a value added before and otherwise throws NGException.
 */
package ibi.ngxxj;

import java.util.HashMap;

public class NGOptList {

	private String var;
	private String sel;
	private HashMap opts;
	
	public NGOptList(String variable)
	{
		var=variable;
		sel="";
		opts=new HashMap(); 
	}
	public void put (String option)
	{
		opts.put(option, "");
	}
	
	public boolean containsOpt(String option)
	{
		return opts.containsKey(option);
	}

	public void setCurrent (String option) throws NGException
	{
		if(opts.containsKey(option))
			sel=option;
		else
			throw new NGException("Invalid value of variable.");
	}

	public String getCurrentOpt ()
	{
		return sel;
	}
	public String getVariableName()
	{
		return var;
	}
}
