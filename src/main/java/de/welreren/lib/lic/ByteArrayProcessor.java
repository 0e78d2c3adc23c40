package de.welreren.lib.lic;

/**
 * ByteArrayProcessor
 * 
 * Implementiert den Processor, der die rechteverifizierenden Bytearrays abarbeitet. 
 *
 * PC - Programmzaehler PC := 0 
 * Program - Programm
 * 
 * Befehle: Ein-Byte-OP-Code, gefolgt von Parameterbytes; je zwei Parameterbytes
 * ergeben einen Shortwert (niederwertiges Byte zuerst), Adressen sind relativ zum PC.
 */
public class ByteArrayProcessor {

	/**
	 * PC - Programmzaehler PC := 0
	 */
	private static int pc = 0;
	/**
	 * Program - Programm
	 */
	private static byte[] program = null;

	/**
	 * Only static methods. Every call to wickleAb overwrites the shared fields pc and program.
	 */
	private ByteArrayProcessor() {
	}

	/**
	 * wickleAb
	 * 
	 * Fuehrt das als Parameter uebergebene Bytearray als Programm aus.
	 * 
	 * @param theProgram das auszufuehrende Byteprogramm
	 * @return rc - der Returncode ist ein Bytearray!
	 */
	public static byte[] wickleAb(byte[] theProgram) {
		// Initialisieren der Variablen
		// theProgram lokal in program merken
		program = new byte[theProgram.length];
		// The program modifies itself, so it runs on a copy and the caller's array stays
		// unchanged.
		System.arraycopy(theProgram, 0, program, 0, theProgram.length);

		// Programmzaehler auf 0 stellen
		pc = 0;

		// Programmlauf
		// Endlos-Schleife
		while (true) {

			// Befehlsauswahl
			switch (program[pc]) {

			// String HALT = "00000011";
			// 0x03
			case (byte) 0x03:
				// Ergebnis als Bytearray ausgeben und Processor stoppen
				return gib_aus();

			// String KOPIERE_ARRAY = "10011011"
			// 0x9b
			case (byte) 0x9b:
				// Das Array von IndexBis bis IndexBis+Laenge wird an IndexNach
				// kopiert
				kopiere();
				// Each handler has already moved pc to the next instruction. There is no end
				// check, so pc past the end throws ArrayIndexOutOfBoundsException.
				break;

			// String VERSCHIEBE_ARRAY = "10111101"
			// 0xBd
			case (byte) 0xbd:
				// Das Array von IndexBis bis IndexBis+Laenge wird an IndexNach
				// verschoben
				verschiebe();
				break;

			// String GEHE = "00110010"
			// 0x32
			case (byte) 0x32:
				// GEHE_ZU Wird als Sprung mit der Laenge Hin bzw. Zurueckgesehen
				// Sprungweite wird aus einem Bytepaar gebildet
				gehe();
				break;

			// String LOESCHE = "01011000"
			// 0x58
			case (byte) 0x58:
				// Das Array von IndexBis bis IndexBis+Laenge wird geloescht
				loesche();
				break;

			// ADDIERE = "01011001";
			// 0x59
			case (byte) 0x59:
				// Bytes an Index IndexBis im Programm wird zum zweiten
				// Parameter(Laenge) hinzu addiert
				addiere();
				break;

			// String MULTIPLIZIERE = "01100011";
			// 0x63
			case (byte) 0x63:
				// Bytes an Index IndexBis im Programm wird mit dem zweiten
				// Parameter(Laenge)
				// multipliziert
				multipliziere();
				break;

			// String VERTAUSCHE_ARRAY = "01111000"
			// 0x78
			case (byte) 0x78:
				// Die Bytes an zwei Indizes werden vertauscht
				vertausche();
				break;

			// String DREHE_UM = "11110001"
			// 0xf1
			case (byte) 0xf1:
				// Das Array von IndexBis bis IndexBis+Laenge wird umgedreht
				drehe_um();
				break;

			// An unknown opcode dumps the program and pc, then returns an empty array.
			default:
				System.out.println("Illegal instruction!");
				System.out.print("--> Program = [ ");
				for (int count = 0; count < program.length; count++) {
					System.out.print(program[count]);
					if (count < (program.length - 1)) {
						System.out.print(", ");
					}
				}
				System.out.println("]");
				System.out.println("--> PC = " + pc);
				return new byte[0];
			}
		}
	}

	/**
	 * gib_aus Der programmierte Wert wird als Array von Byte zurückgegeben.
	 * 
	 * @return ergebnis das Ergebnis der Berechnung
	 */
	private static byte[] gib_aus() {
		// Zeiger auf den Wert
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);

		/* Laenge des auszugebenden Bereichs */
		short laenge = bytesToShort(program[pc + 3], program[pc + 4]);

		byte[] ergebnis = new byte[laenge];
		// Offsets are relative to the HALT opcode. With pc 10, indexVon 6 and laenge 4, bytes 16
		// to 19 are returned. A negative laenge throws NegativeArraySizeException.
		System.arraycopy(program, pc + indexVon, ergebnis, 0, laenge);

		return ergebnis;
	}

	/**
	 * gehe
	 * 
	 * GEHE_ZU = "00110010";
	 */
	private static void gehe() {
		/*
		 * relative Sprungweite
		 */
		short index = bytesToShort(program[pc + 1], program[pc + 2]);
		// The jump is relative to the GEHE opcode itself. Bytes FB FF give -5, so pc 20 becomes
		// 15. An offset of 0 loops forever.
		pc += index;
	}

	/**
	 * loesche
	 * 
	 * LOESCHE = "01011000"
	 */
	private static void loesche() {
		// Zeiger auf den Wert
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);

		/* Laenge des zu loeschenden Bereichs */
		short laenge = bytesToShort(program[pc + 3], program[pc + 4]);

		/* speicherbereich loeschen */
		byte[] temp = new byte[program.length - laenge];
		// The program shrinks by laenge. Bytes before the removed range are kept, then the tail
		// after it.
		System.arraycopy(program, 0, temp, 0, pc + indexVon);
		System
				.arraycopy(program, pc + indexVon + laenge, temp, pc
						+ indexVon, program.length
						- (pc + indexVon + laenge));

		program = temp;

		// The next instruction was at pc + 5. Removed bytes lying before it pull it back. With pc
		// 10, indexVon -4 and laenge 3, bytes 6 to 8 go and pc becomes 12.
		if (pc + 5 > pc + indexVon) {
			pc = (pc + 5) - Math.min(laenge, pc + 5 - (pc + indexVon));
		} else {
			pc += 5;
		}
	}

	/**
	 * addiere
	 * 
	 * ADDIERE = "01011001";
	 */
	private static void addiere() {
		/*
		 * Bytes an Index indexVon im Programm wird zum zweiten Parameter(Laenge)
		 * hinzu addiert
		 */
		// Zeiger auf den Wert
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);
		// The operand is the single signed byte at pc + 3, not a short, so the instruction is 4
		// bytes. The sum wraps modulo 256.
		program[pc + indexVon] = (byte) (program[pc + indexVon] + program[pc + 3]);
		pc += 4;
	}

	/**
	 * multipliziere
	 * 
	 * MULTIPLIZIERE = "01100011";
	 */
	private static void multipliziere() {
		/*
		 * Bytes an Index indexVon im Programm wird mit dem zweiten
		 * Parameter(Laenge) multipliziert
		 */
		// Zeiger auf den Wert
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);

		// The product keeps only its low 8 bits. 20 * 20 = 400 is stored as -112.
		program[pc + indexVon] = (byte) (program[pc + indexVon] * program[pc + 3]);
		pc += 4;
	}

	/**
	 * vertausche Vertausche_Array Die Bytes an den Indizes indexVon1 und
	 * indexVon2 werden vertauscht
	 * 
	 * VERTAUSCHE_ARRAY = "01111000"
	 */
	private static void vertausche() {
		// Zeiger auf den Wert1
		short indexVon1 = bytesToShort(program[pc + 1], program[pc + 2]);
		// Zeiger auf den Wert2
		short indexVon2 = bytesToShort(program[pc + 3], program[pc + 4]);

		// Both indexes are relative to pc. Equal indexes leave the byte unchanged.
		byte temp = program[pc + indexVon1];

		program[pc + indexVon1] = program[pc + indexVon2];
		program[pc + indexVon2] = temp;

		pc += 5;
	}

	/**
	 * kopiere Kopiere_Array
	 * 
	 * Das Array von IndexBis bis IndexBis+Laenge wird kopiert wieder eingefuegt
	 * 
	 * KOPIERE_ARRAY = "10011011"
	 */
	private static void kopiere() {
		// Zeiger auf die Einfuegestelle
		short indexNach = bytesToShort(program[pc + 5], program[pc + 6]);
		// Zeiger auf den Wert
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);
		/* Laenge des zu kopierenden Bereichs */
		short laenge = bytesToShort(program[pc + 3], program[pc + 4]);

		// Layout is opcode, von, laenge, nach, 7 bytes. The forward byte-by-byte copy repeats the
		// first byte when the target overlaps just after the source. With laenge 3, von 10 and
		// nach 11, bytes 11 to 13 all become the old byte 10.
		for (int i = 0; i < laenge; i++) {
			program[pc + indexNach + i] = program[pc + indexVon + i];
		}

		pc += 7;
	}

	/**
	 * Verschiebe_Array
	 * 
	 * Das Array von IndexBis bis IndexBis+Laenge wird an IndexNach verschoben
	 * 
	 * VERSCHIEBE_ARRAY = "10111101"
	 */
	private static void verschiebe() {
		/* ZeigeradresseVon */
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);
		/* Laenge des zu verschiebenden Bereichs */
		short laengeVerschieben = bytesToShort(program[pc + 3], program[pc + 4]);
		/* ZeigeradresseNach */
		short indexNach = bytesToShort(program[pc + 5], program[pc + 6]);
		/* ZeigeradresseVon + Laenge */
		short indexVerschieben = (short) (indexVon + laengeVerschieben);
		/* Laenge des dazwischenliegenden Bereichs */
		short laengeKopieren = (short) (indexNach - indexVon - laengeVerschieben);
		/* speicherbereich verschieben */
		byte[] temp = new byte[laengeVerschieben + laengeKopieren];

		// Rotates the range from indexVon up to indexNach so that the moved block ends just before
		// indexNach. With von 10, length 3 and nach 20, bytes 13 to 19 move to 10 to 16 and the
		// block lands at 17 to 19. indexNach below von + length makes laengeKopieren negative and
		// arraycopy throws.
		System.arraycopy(program, pc + indexVerschieben, temp, 0, laengeKopieren);
		System.arraycopy(program, pc + indexVon, temp, laengeKopieren, laengeVerschieben);
		System.arraycopy(temp, 0, program, pc + indexVon, laengeVerschieben
				+ laengeKopieren);

		// The next instruction at pc + 7 moves with its bytes: forward by laengeKopieren inside
		// the moved block, back by laengeVerschieben in the range between.
		if ((pc + 7 > pc + indexVon) && (pc + 7 < pc + indexVon + laengeVerschieben)) {
			pc = (pc + 7) + laengeKopieren;
		} else if (((pc + 7) >= (pc + indexVon + laengeVerschieben))
				&& (pc + 7 < pc + indexNach)) {
			pc = (pc + 7) - laengeVerschieben;
		} else {
			pc += 7;
		}
	}

	/**
	 * drehe_um
	 * 
	 * DREHE_UM = 11110001
	 */
	private static void drehe_um() {
		// Element0 Element1 Element2
		// 1 2 3 Referenz - Vor Aufruf
		// Nun 3 2 1 Ergebnis
		/* ZeigeradresseVon */
		short indexVon = bytesToShort(program[pc + 1], program[pc + 2]);
		/* Laenge des umzudrehenden Bereichs */
		short laenge = bytesToShort(program[pc + 3], program[pc + 4]);
		short indexBis = (short) (indexVon + laenge - 1);
		byte temp;

		// Swaps laenge / 2 pairs. The middle byte of an odd length stays put; length 0 or 1
		// changes nothing.
		for (int i = 0; i < laenge / 2; i++) {
			temp = program[pc + indexVon + i];
			program[pc + indexVon + i] = program[pc + indexBis - i];
			program[pc + indexBis - i] = temp;
		}
		pc = pc + 5;
	}

	/**
	 * bytesToShort
	 *
	 * Wickle aus zwei Bytes einen Shortwert daraus
	 * 
	 * @param byte1 Erstes Byte (niederwertig)
	 * @param byte2 Zweites Byte (hoeherwertig)
	 * @return Shortwert aus den zwei Bytes
	 */
	private static short bytesToShort(byte byte1, byte byte2) {
		int temp1;
		int temp2;

		// Bytes are read as unsigned, low byte first. 34 12 gives 4660. FF FF gives 65535, which
		// the short cast turns into -1 for backward offsets.
		if (byte1 >= 0) {
			temp1 = byte1;
		} else {
			temp1 = 256 + byte1;
		}

		if (byte2 >= 0) {
			temp2 = byte2;
		} else {
			temp2 = 256 + byte2;
		}
		return (short) (temp1 + 256 * temp2);
	}

}
