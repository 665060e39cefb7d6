/*
 * Declares chart info that reports an item count and capacity, can be initialised from an item
 * offset with optional flags, and has setters for offset and count.
 */
package com.valletro.struc;

import com.valletro.lang.ResourceConsuming;

/**
 * The ChartInfo interface.
 */
public interface IChartInfo extends Info, ResourceConsuming
{
	int		getNumberOfItems( );
	int		getCapacity( );
	
	void	init( int iItemOffset, short sFlags );
	void	init( int iItemOffset );

	void	setItemOffset( int iItemOffset );
	void	setNumberOfItems( int iNumberOfItems );
}
