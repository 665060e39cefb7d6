package com.valletro.decl;

/**
 * This interface describes the contract of declarative hierachy.
 * <p>
 * Suppose we have 2 layers of hierarchy formed by two type, one is <b>P</b> and the other is <b>N</b>. The chain like this:
 * <pre>
 *  P1 --> N1 --> P2 --> N2 --> P3 -->.....
 * </pre>
 * <p>Usage, if we need <b>P2</b>, we simply call <code>N2.previous()</code>.
 * On the other hand, if we need <b>N3</b>, we simply call <code>P3.next()</code>
 * @param <P> The previous in the chain and the declaration initiator
 * @param <N> The next in the chain and the declarative action provider
 */
public interface IDeclarativeHierarchy<P,N>
{
	/**
	 * Get the next in the chain.
	 * @return the next in the chain
	 */
	public N next();

	/**
	 * Get the previous in the chain.
	 * @return the previous in the chain
	 */
	public P previous();

}
