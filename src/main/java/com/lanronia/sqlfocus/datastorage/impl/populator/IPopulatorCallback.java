/*
 * Single-method callback interface that receives a DSPPopulatorEngine and a boolean warning flag.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

public interface IPopulatorCallback {

	void populatorFinished( final DSPPopulatorEngine engine, final boolean withWarning );	
	
}
