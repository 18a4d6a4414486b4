/*
 * Tracks one current state against a caller-supplied transition table indexed [current][next],
 * where a cell equal to the invalid id marks a forbidden move. initial must run first to store the
 * table and bounds; transitState, setState and the membership checks then read and change
 * m_currentState.
 */
package com.midavan.common;

/**
 * 通用的状态机定义
 * 
 * 
 */
public class StateMachine {
	
	private byte[][] m_ppStateTransitionMap=null;
	
	private int m_currentState=-1,m_validStates=-1,
		m_invalidStateId=-1,
		m_minValidState,m_maxValidState;
	
	public boolean initial(byte[][] pbstates,byte startState,byte numStates,byte invalidId,byte minstateid,byte maxstateid){
		boolean ret=false;
		
		if(pbstates==null || startState>numStates) return false;
		
		// The table array is kept by reference, so later changes by the caller affect transitions.
		m_ppStateTransitionMap=pbstates;
		m_currentState=startState;
		m_validStates=numStates;

		//状态转换表中表示转换不存在的Id
		m_invalidStateId=invalidId;
		//用以检测输入的oldState是否有效
		m_minValidState=minstateid;
		m_maxValidState=maxstateid;
		
		ret=true;
		return ret;
	}
	
	/**
	 * oldste is the target: for current 2 and oldste 3, cell [2][3] is checked and on success the
	 * current state becomes 3.
	 */
	public boolean transitState(int oldste){
		boolean ret=false;
		
		//检测起始状态是否有效
		if(isValidEntry(oldste)==false) return false;
		//从状态转换表中获得目标状态，如果是invalid状态则说明当前转换状态不存在
		int data= m_ppStateTransitionMap[m_currentState][oldste];
		int value=data;
		if(m_invalidStateId== value) return false;
		
		//设置目标状态为当前状态
		m_currentState=oldste;
		ret=true;
		return ret;
	}
	
	/**
	 * 该函数供用户手动设置状态使用
	 * 注意，如果状态值是非法的，那么会返回false;否则为true
	 * 
	 * @param state 待转换的状态
	 * @return
	 */
	public boolean setState(byte state){
		if(isValidEntry( state )==false){
			return false;
		}
		
		m_currentState=state;
		return true;
	}
	
	/**
	 * 判断当前oldstate是否有效
	 * @param oldste
	 * @return
	 */
	boolean isValidEntry(int oldste){
		return m_minValidState<=oldste && oldste<=m_maxValidState;
		
	}
	
	/**
	 * 判断当前状态是否不属于给定状态组
	 * @param pstates
	 * @param size 状态组长度
	 * @return
	 */
	public boolean neitherOfStates(byte[] pstates,byte size){
		boolean ret=false;
		
		// A null array, or a size above the state count when one is set, returns false.
		if( (pstates==null) || (m_validStates>0 && size>m_validStates) )
			return ret;
		
		for(int k=0;k<size;k++){
			if(pstates[k] == m_currentState)
				return ret;
		}
		
		ret=true;
		return ret;
	}
	
	/**
	 * Plain negation, so a null array or an oversized size makes this return true.
	 */
	public boolean eitherOfStates(byte[] pstates,byte size){
		boolean ret=neitherOfStates( pstates, size);
		
		return !ret;
	}
	
	public int getState(){
		return m_currentState;
	}
}
