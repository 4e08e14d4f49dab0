/*
 * Describes one handler command by name, the type names of its arguments and the type name of its
 * result; handlers list these from getSignatures.
 */
package ist.palcom.hgraph;

public class Signature
{
	private String name;
	private String[] input;
	private String returns;


	public Signature(String[] input, String name, String returns)
	{
		this.input = input;
		this.name = name;
		this.returns = returns;
	}


	public String getName()
	{
		return this.name;
	}


	public String[] getInput()
	{
		return this.input;
	}


	public String getReturns()
	{
		return this.returns;
	}


	public boolean equals(Signature sig)
	{
		if(sig.getInput().equals(this.input) && sig.getName().equals(this.name) && sig.getReturns().equals(this.returns))
			return true;
		else
			return false;
	}
}
