package ibi.jlink;

import ibi.edautil.I18N;

import java.util.ArrayList;

/**
 *	Class to implement EDA protocol services version 32.
 *
 *
 *	This is the implementation of the protocol layer,
 *	for data packet version 32.
 */
class EdaPro32 extends EdaProXX 
{
	String iAm = "EdaPro32.";

	protected EdaPro32(EdaEid eid, ODIN odin, EdaPcb pcb)
		throws EdaException
	{
		super(eid, pcb);
		try
		{
			this.oODIN = odin.getCommSys();
		}
		catch(InterruptedException e)
		{
			throw new EdaException
			(
				Eda.CONNECT_ERROR,
				e.toString()
			);
		}

		this.odin = odin;

		fProtocolNeedsExpand = this.oODIN.getBooleanAttribute(EdaCmIO.ATTR_EXP80);

		can_hquit = pcb.protocol.getCanHQ();

		fApi = eid.tracelevel[1];

		serverMajor = pcb.protocol.getServerMajor();
		serverMinor = pcb.protocol.getServerMinor();

		/*
		 *	Build the total literal for the protocol version.
		 */
		protocolVersion = serverMajor * 10 + serverMinor;

		if (pcb.protocol instanceof EdaPro00)
		{
			//	set local variables to trickle-down values.

			EdaPro00 protocol = (EdaPro00)pcb.protocol;

			outputlimit = protocol.outputlimit;
			rpcLength = protocol.rpcLength;
			case_sensitive = protocol.case_sensitive;
			bPrepare = protocol.bPrepare;
			parm_prepare = protocol.parm_prepare;
			multiline_rpc = protocol.multiline_rpc;
			read_write = protocol.read_write;
		}

	}

	/*
	 *		Drain Methods --
	 *			used to eat up answer sets from the server.
	 *			use is determined by the current state of the request
	 */
	public final boolean DrainOneAnswerSet (EdaStatement scb)
	throws EdaException
	{
		RT rt = null;
		boolean more_a_sets = false;
		String data_str;

		if (scb == null)
			scb = currentStatement;
		if (scb == null)
			return false;

		synchronized (scb)
		{
			while (true)
			{
				rt = ReadRcSpool (scb);
				eid.trace (4, this.iAm + pcb.iAm + scb.name +
					" ReadRcSpool: 32" + rt);

				if (rt == null)
					rt = Receive (scb);

				/* eat results */
				if (rt.sigtype == SIGCL)
				{
					more_a_sets = false;
					if (scb.isJDBC)
					{
						scb.sqlWarning = EdaWarn.createChain
						(
							scb,
							scb.messages,
							true
						);
					}
					break;
				}
				else if (rt.sigtype == SIGTE)
				{
					more_a_sets = true;
					if (scb.isJDBC)
					{
						scb.sqlWarning = EdaWarn.createChain
						(
							scb,
							scb.messages,
							true
						);
					}
					break;
				}
				else if (rt.sigtype == SIGMS)
				{
					//	need the message annex

					data_str = I18N.stringOf
					(
						rt.data,
						pcb.encoding
					);
					//	skip ahead to skip signal type.

					data_str = data_str.substring(2);

					EdaMsg msgObj = new EdaMsg (scb, data_str);

					eid.trace (4, iAm + pcb.iAm + scb.name +
						" Obtained message/32" +
							msgObj);

					if (!scb.filterMessages || !msgObj.FilterMessage (scb))
					{
						eid.trace (4,
							iAm + pcb.iAm + scb.name + " Added message/32" +
								msgObj);
						scb.messages.addElement (msgObj);
					}
				}			/* if message signal */
			}				/* get rec's to eat until SIGCL or SIGTE found */
		}
		return more_a_sets;
	}					/* end of DrainOneAnswerSet */

	/**
	 *	Basic receive signal routine.
	 *	Reads a packet from the comm system and classifies it.
	 *
	 *	Unpacks and processes signals, setting the signal type
	 *	and the event type (signal or data row / information).
	 *	A disconnect packet is turned into an EdaException.
	 *
	 *	It also sets the attach information
	 *	in the STATEMENT given.
	 */
	public final synchronized RT Receive (EdaStatement scb)
		throws EdaException
	{
		RT rt = null;
		int status;
		String data_str;
		StringBuffer fmt_str;

		boolean io_api = eid.tracelevel[4];

		int type;

		if (scb == null)
		{
			throw new EdaException
			(
				Eda.INTERNAL_API_ERROR,
				0,
				null,
				"00000",
				"protocol32 receive - null stmt"
			);
		}

		eid.trace (3, iAm + pcb.iAm + scb.name + " Enter Receive()");

		if (pcb.state == 4)
		{
			throw new EdaException
			(
				-11,
				0,
				scb,
				"00000",
				"pcb rcv in err state"
			);
			//	fail right here.
		}

		try
		{
			rt = oODIN.getData();

			String traceMsg = "line";

			/* check on the cancel/line count stuff */
			if (rt.packettype.equals ("CL"))
			{
				rt.f = ODIN.OPFSIGNAL;
				rt.isSignal = true;
				rt.sigtype = 0;
			}

			if (io_api)
			{
				fmt_str = new StringBuffer (100);
				fmt_str.setLength (0);
				fmt_str.append (iAm);
				fmt_str.append (" for ");
				fmt_str.append (scb.iAm);
				fmt_str.append (" rcvr32: ");
				fmt_str.append (traceMsg);
				fmt_str.append (" ");
				fmt_str.append (rt);
				eid.trace (4, iAm + pcb.iAm + scb.name + fmt_str.toString());
			}					/* end if trace */

			if (rt.isSignal)
			{
				/* process a signal */
				data_str = I18N.stringOf
				(
					rt.data,
					0,
					rt.ll,
					pcb.encoding
				);

				type = RT.COMMSIG;
				char c1 = data_str.charAt(0);
				char c2 = data_str.charAt(1);

				if (c1 == ' ')
				{
					//	space in first column: read the next packet,
					//	leaving the signal type at zero.
					rt = oODIN.getData();

					rt.f = ODIN.OPFSIGNAL;
					rt.sigtype = 0;
					if (io_api)
					{
						eid.trace (4, iAm + pcb.iAm + scb.name +
							" made: '" + data_str + "'");
					}
				}

				if (c1 == 'A')
				{
					if (c2 == 'B')
					{
						scb.inData = true;
						scb.inMas = false;
						rt.sigtype = SIGAB;
					}
					else if (c2 == 'E')
						rt.sigtype = SIGAE;

					/* yank off the table names */
					int index = data_str.indexOf ('.');
					if (index != -1)
					{
						scb.attachName = data_str.substring (2, index);
						scb.attachClass = data_str.substring (index + 1, index + 4);
					}
				}
				else if (c1 == 'H')
				{
					if (c2 == 'B')
					{
						rt.sigtype = SIGHB;
						scb.inData = true;
						scb.inMas = false;

						/* yank off the table names */
						int index = data_str.indexOf ('.');
						if (index != -1)
						{
							scb.attachName = data_str.substring
							(
								2,
								index
							);
							scb.attachClass = data_str.substring
							(
								index + 1,
								index + 4
							);
						}
					}
					else if (c2 == 'E')
						rt.sigtype = SIGHE;
				}
				else if (c1 == 'T')
				{
					if (c2 == 'E')
					{
						rt.sigtype = SIGTE;
						scb.inMas = false;
						scb.inData = false;
					}
				}
				else if (c1 == 'M')
				{
					if (c2 == 'B')
					{
						rt.sigtype = SIGMB;
						scb.inMas = true;
						scb.inData = false;	/* just for safety sakes */

						/* yank off the table name */
						int index = data_str.indexOf ('.');
						if (index != -1)
						{
							scb.attachName = data_str.substring (2, index);

							/* the class of a MAS is always FTM */
							scb.attachClass = "FTM";
						}

					}
					else if (c2 == 'E')
					{
						rt.sigtype = SIGME;
						scb.inMas = false;
						eid.trace (4, iAm + pcb.iAm + scb.name +
							" ME recognized in pro32");
					}
					else if (c2 == 'S')
					{
						//	message signal
						rt.eventtype = RT.COMMMSG;
						rt.sigtype = SIGMS;
					}
				}
				else if ((c1 == 'C') && (c2 == 'L'))
				{
					rt.sigtype = SIGCL;
				}

				if (rt.sigtype == 0)
				{
					throw new EdaException
					(
						Eda.INVALID_PROTOCOL,
						"Unknown Signal (32)'" + data_str + "'"
					);
				}
			}
			else
			{
				if (rt.f == ODIN.OPFDISCONNECT)
				{
					int rc = Eda.DATA_RECEIVE_ERROR;

					/* disaster */
					status = (((rt.data[0] & 0xFF) << 8 | rt.data[1] & 0xFF) << 8 |
						rt.data[2] & 0xFF) << 8 | rt.data[3] & 0xFF;
					if (status > 33000 || status < 0)	// then it came in the other byte order
					{
						status = (((rt.data[3] & 0xFF) << 8 | rt.data[2] & 0xFF) << 8 |
							rt.data[1] & 0xFF) << 8 | rt.data[0] & 0xFF;
					}

					for (int x = 0; x<EdaProtocol.ServerCodes.length;x++)
					{
						if (EdaProtocol.ServerCodes[x][0] == status)
						{
							rc = EdaProtocol.ServerCodes[x][1];
							break;
						}
					}

					/* finer detail for extended security */
					if (scb.scb.extendSec)
					{
						if (status == 32033)
							rc = Eda.BAD_USERID;
						else if (status == 32063)
							rc = Eda.REVOKED_USERID;
					}
					pcb.disconnectSubcode = status;
					if (io_api)
						eid.trace (4, iAm + pcb.iAm + scb.name +
							" OPFDISCONNECT(32) for cause " + status);
					pcb.state = 4;

					throw new EdaException
					(
						rc,
						100,
						null,
						"00000",
						"Server disconnected, cause " +
							status + " Eda code " + rc
					);

				}
				else
				{
					if (scb.inData)
						type = RT.COMMDATA;
					else
						type = RT.COMMMFD;
					/* any data following a signal (IE: ACBxxxxx) is protocol info */
				}
			}
		}
		catch (EdaException e)
		{
			throw e;		//	just rethrow
		}
		catch (Exception e)
		{
			pcb.state = 4;
			throw new EdaException
			(
				Eda.DATA_RECEIVE_ERROR,
				0,
				pcb.currentScb,
				"00000",
				"[pcb102] " + e.toString()
			);
		}

		rt.eventtype = type;
		if (rt.sigtype == SIGCL)
			scb.onCL = true;

		eid.trace(3, iAm + pcb.iAm + scb.name + " Exit Receive()");

		return rt;
	}				/* end of Receive */

	/*
	 *	signal state validation.
	 *
	 *	signal_state_machine :: (state x signal) -> state
	 *		state is a vector of (server state, new action)
	 */
	public int ValidateSignalState (EdaStatement scb, RT pext)
	throws EdaException
	{
		int next_state;
		int action;
		String data_str;

		if ((pext.sigtype < SIGMS) || (scb.protocolState < SYS01_F1))
		{
			pcb.state = 4;
			data_str = I18N.stringOf
			(
				pext.data,
				pcb.encoding
			);

			throw new EdaException
			(
				Eda.INVALID_PROTOCOL,
				"HZ160",
				"invalid P32 signal " +
					data_str.trim() + " code " +
					pext.sigtype + " not allowed in protocol state " +
					scb.protocolState
			);
		}

		next_state = sig_machine [scb.protocolState] [pext.sigtype - 1] [0];
		action = sig_machine [scb.protocolState] [pext.sigtype - 1] [1];

		if (next_state < SYS01_F1) // test all below...
		{
			pcb.state = 4;
			throw new EdaException
			(
				Eda.INVALID_PROTOCOL,
				"HZ160",
				"incoming signal '" + pext +
					" not allowed in protocol state " + scb.protocolState +
					":" + next_state + ":" + action
			);
		}

		scb.protocolState = next_state - 1;

		if (action == ACT_FETCH)
		{
			int slim;

			slim = scb.currentSlim;

			if (eid.fTrace)
			{
				eid.trace (4, iAm + pcb.iAm + scb.name +
					" ACT_FETCH count: " + scb.countFetches +
						" slim: " + slim + " state " + scb.state + " inData=" +
						scb.inData);
			}

			if (slim == 0)
				action = ACT_SETEOT;
			else
			{
				if (scb.state == EdaStatement.ROW)
				{
					if (scb.countFetches < slim)
						action = ACT_SETEOT;
				}
			}

		}
		else if (action == ACT_PARSEMAS2)
		{
			if (eid.fTrace)
			{
				eid.trace (4, iAm + pcb.iAm + scb.name +
					" Subsequent answer set recognized");
				eid.trace (4, iAm + pcb.iAm + scb.name +
					" MB spooled by PARSEMAS2");
			}
			synchronized (this)
			{
				scb.RcSpool.insertElementAt
				(
					new RT
					(
						false,				//	not an internal error
						SIGMB,					//	set begin.
						"MB spooled by PARSEMAS2",
						pcb.encoding
					),
					0
				);
			}
		}
		else if (action == ACT_PARSEHOT)
		{
			/*
			 *	spool the packet away someplace safe...
			 *	we will need this in the analyze phase.
			 */
			synchronized (this)
			{
				scb.RcSpool.insertElementAt
				(
					new RT
					(
						false,				//	not an internal error
						SIGHB,					//	set begin.
						"HB spooled by PARSEHOT",
						pcb.encoding
					),
					0
				);

			}

		}

		return action;

	}				/* end of ValidateSignalState */

	public void disconnect()
	{
		odin.disconnect (pcb, pcb.state);
	}

	public void disconnect(Object desc)
	{
		((ODIN)desc).disconnect(pcb, pcb.state);
	}

	/*
	 *	signal state machine, indexed by [protocol state] [signal - 1].
	 *	each entry is {next state + 1, action}; a negative
	 *	next state rejects the signal.
	 *	signal columns: MS AB AE HB HE MB ME CL TE
	 */
	protected static int [] [] [] sig_machine = {
	{ /* state 0 */
		{1, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{4, ACT_HBMAS},		/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{6, ACT_PARSEMAS},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{0, ACT_SETEOT},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 1 */
		{2, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{3, ACT_OPANAL},	/*  AE */
		{-1, ACT_SETERR},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{-1, ACT_SETERR},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{-1, ACT_SETERR},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 2 */
		{3, ACT_POSTMSG},	/*  MS */
		{2, ACT_NOOP},		/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{9, ACT_PARSEHOT},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{9, ACT_PARSEMAS2},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{3, ACT_FETCH},		/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 3 */
		{4, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{-1, ACT_SETERR},	/*  HB */
		{5, ACT_NOOP},		/*  HE */
		{-1, ACT_SETERR},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{-1, ACT_SETERR},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 4 */
		{5, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{9, ACT_PARSEHOT},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{9, ACT_PARSEMAS2},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{8, ACT_SETEOT},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 5 */
		{6, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{-1, ACT_SETERR},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{-1, ACT_SETERR},	/*  MB */
		{7, ACT_MASDONE},	/*  ME */
		{-1, ACT_SETERR},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 6 */
		{7, ACT_POSTMSG},	/*  MS */
		{2, ACT_STARTANS},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{-1, ACT_SETERR},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{6, ACT_PARSEMAS},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{7, ACT_FETCH},		/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 7 */
		{8, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{-1, ACT_SETERR},	/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{6, ACT_PARSEMAS3},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{8, ACT_SETEOT},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	},
	{ /* state 8 */
		{9, ACT_POSTMSG},	/*  MS */
		{-1, ACT_SETERR},	/*  AB */
		{-1, ACT_SETERR},	/*  AE */
		{4, ACT_HBMAS},		/*  HB */
		{-1, ACT_SETERR},	/*  HE */
		{6, ACT_PARSEMAS},	/*  MB */
		{-1, ACT_SETERR},	/*  ME */
		{8, ACT_SETEOT},	/*  CL */
		{-1, ACT_SETERR},	/*  TE */
	}
	/* end of SIG_MACHINE */
};

	public byte[] getLob(EdaStatement scb, int fieldno) throws EdaException
	{
		ArrayList lobParts = new ArrayList(10);
		int lobSize = 0;
		int pos = 0;
		RT rt = null;
		rt = getLobSection(scb, fieldno);
		while(rt.data.length == pcb.blim)
		{
			lobSize = lobSize + rt.data.length;
			lobParts.add(rt);
			rt = getLobSection(scb, fieldno);
		}
		lobSize = lobSize + rt.data.length;
		lobParts.add(rt);
		byte lob[] = new byte[lobSize];
		for(int i=0;i<lobParts.size();i++)
		{
			RT lobPart = (RT)lobParts.get(i);
			System.arraycopy(lobPart.data, 0, lob, pos, lobPart.data.length);
			pos = pos + lobPart.data.length;
			RTFactory.returnRT(lobPart);
		}

		return lob;
	}

	/*
	 *	lob reading routine.
	 */
	public RT getLobSection(EdaStatement scb, int fieldno)
		throws EdaException
	{
		/*
		//			COLFETCH SlimTag offset sizeWanted
		 */
		DrainOneAnswerSet (scb);

		Send80 (scb, scb.scb.MakeSqlPrefix (scb), true);

		Send80 (scb, "COLFETCH " + scb.slimTag + " " + fieldno +
				" " + pcb.blim, true);
		SendEOT (scb, 0);

		RTFactory.returnRT (oODIN.getData()); // discard the first packet

		return Receive (scb); // get source data
	}


	/*
	 *		drain up to the next MAS begin,
	 *		or until the close signal.
	 */
	public final boolean DrainToXE (EdaStatement scb)
		throws EdaException
	{
		RT rt = null;

		if (scb == null)
			scb = currentStatement;
		if (scb == null)
			return false;

		String data_str;

		synchronized (scb)
		{
			while (true)
			{
				rt = ReadRcSpool (scb);
				eid.trace (4, this.iAm + pcb.iAm + scb.name +
					" ReadRcSpool: 32" + rt);

				if (rt == null)
					rt = Receive (scb);

				if (rt.sigtype == SIGCL)
				{
					if (scb.isJDBC)
					{
						scb.sqlWarning = EdaWarn.createChain
						(
							scb,
							scb.messages,
							true
						);
					}
					return false;
				}

				if (rt.sigtype == SIGMS)
				{
					data_str = I18N.stringOf
					(
						rt.data,
						pcb.encoding
					);
					scb.messages.addElement (new EdaMsg (scb, data_str.substring (2)));
				}
				else if (rt.sigtype == SIGMB)
				{
					if (scb.isJDBC)
					{
						scb.sqlWarning = EdaWarn.createChain
						(
							scb,
							scb.messages,
							true
						);
					}
					synchronized (this)
					{
						scb.RcSpool.addElement (rt);
					}
					scb.state = EdaStatement.EOS;
					return true;		//	done
				}

			}				//	while true
		}
	}			//	end of DrainToXE

}			/* end of class */
