package com.velvadex.mmdk.request;

/**
 * An interface to the retriever factories, which allow us to abstract
 * the retriever object we're actually making.
 */
public interface RetrieverFactory {
	
	/**
	 * Returns a retriever.
	 * 
	 * @param flags - a bitmask of flags.
	 * 
	 * @return the newly built retriever.
	 */
	Retriever<?, ?, ?> getRetriever(long flags);
	
	/**
	 * Returns a retriable retriever.
	 * 
	 * @param className - the name of the class to instantiate.
	 * 
	 * @return the newly built retriever.
	 */
	RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String className);
	
	/**
	 * @return the factory name
	 */
	String getFactoryName();
}
