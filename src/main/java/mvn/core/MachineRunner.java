/*
 * Runs a text console over a Machine: run first resets it through the i command, then prompts with
 * "> " and hands each line to executa until a line that trims to q or the end of System.in.
 * leLinha reads one byte at a time and stops at the newline, so later input stays in System.in for
 * a running program to read. executa splits the line on whitespace and picks a branch by the
 * one-letter command and its token count. Any exception becomes one printed "Erro:" line, so the
 * loop goes on.
 */
package mvn.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import mvn.Machine;
import mvn.io.FileDevice;

/**
 * A classe MachineRunner implementa o console da maquina mvnPCS: le um
 * comando por linha e o executa na maquina.
 * 
 */
public final class MachineRunner {

    /**
     * Maquina controlada pelo console.
     */
    private Machine machine;

    /**
     * Constroi um objeto do tipo <code>MachineRunner</code>.
     * 
     * @param machine
     *        maquina controlada pelo console
     */
    public MachineRunner(Machine machine) {
        this.machine = machine;
    }

    /**
     * Reinicia a maquina e executa os comandos ate 'q' ou o fim da entrada.
     */
    public final void run() {
        // The reset runs before the first prompt, so anything it prints, such as the disp.lst
        // message the tests expect, comes first.
        executa("i");
        String linha;
        // A prompt is printed after every command, the last one included, so the output ends with
        // "> " when input runs out.
        System.out.print("> ");
        while ((linha = leLinha()) != null) {
            // Only a line whose trimmed text is exactly q stops; "q x" reaches the invalid-command
            // branch, and lines after q are never read.
            if (linha.trim().equals("q")) {
                break;
            }
            executa(linha);
            System.out.print("> ");
        }
    }

    /**
     * Le uma linha de System.in byte a byte, sem ler alem do fim da linha: o
     * restante da entrada fica para o teclado da maquina.
     * 
     * @return String
     *         linha lida, ou null no fim da entrada
     */
    private String leLinha() {
        ByteArrayOutputStream linha = new ByteArrayOutputStream();
        try {
            int dado;
            // Nothing past the newline is consumed; the bytes are kept raw and become text through
            // toString with the platform charset.
            while ((dado = System.in.read()) != -1 && dado != '\n') {
                // Dropping carriage returns makes CRLF input give the same commands as LF input.
                if (dado != '\r') {
                    linha.write(dado);
                }
            }
            // A last line with no newline is still returned; null comes only when input ends
            // before any byte was read. For input "h", the first call returns "h" and the next
            // returns null.
            if (dado == -1 && linha.size() == 0) {
                return null;
            }
        } catch (IOException ex) {
            // A read error counts as end of input, so run stops.
            return null;
        }
        return linha.toString();
    }

    /**
     * Executa um comando; um erro e impresso numa linha e o console segue.
     * 
     * @param linha
     *        linha do comando
     */
    private void executa(String linha) {
        StringTokenizer tokenizer = new StringTokenizer(linha);
        int total = tokenizer.countTokens();
        // Blank lines do nothing and print no error.
        if (total == 0) {
            return;
        }
        String[] a = new String[total];
        for (int i = 0; i < total; i++) {
            a[i] = tokenizer.nextToken();
        }
        try {
            // A first token longer than one character becomes '?', which no branch matches, so
            // "zz" is reported as invalid.
            char comando = a[0].length() == 1 ? a[0].charAt(0) : '?';
            if (comando == 'h') {
                System.out.println(new StringBuilder(
                        "h                      lista os comandos\n").append(
                        "i                      reinicia memoria, registradores e dispositivos\n").append(
                        "p <arquivo>            carrega um arquivo .abs\n").append(
                        "l                      carrega load.abs, IC = 0\n").append(
                        "d                      carrega dump.abs, IC = 0\n").append(
                        "r [endereco]           executa a partir do endereco ou do IC\n").append(
                        "t [endereco]           executa imprimindo os registradores\n").append(
                        "v                      mostra os registradores\n").append(
                        "m <inicio> <fim>       mostra a memoria\n").append(
                        "s                      lista os dispositivos\n").append(
                        "a <tipo> <unidade> <arquivo> <modo>  anexa um arquivo (modo l, e ou b)\n").append(
                        "x <tipo> <unidade>     desanexa um dispositivo\n").append(
                        "q                      termina").toString());
            } else if (comando == 'i' && total == 1) {
                machine.reset();
            } else if (comando == 'p' && total == 2) {
                machine.loadFile(a[1]);
            } else if (comando == 'l' && total == 1) {
                machine.loadDefault();
            } else if (comando == 'd' && total == 1) {
                machine.loadDump();
            } else if ((comando == 'r' || comando == 't') && total <= 2) {
                boolean debug = comando == 't';
                if (total == 2) {
                    // With an address, the registers are cleared and IC starts there. Without one,
                    // IC keeps its value, which HM set to its operand, so a bare r continues from
                    // that point with the other registers kept.
                    machine.loadProgram(a[1], debug, true);
                } else {
                    machine.loadProgram(machine.getProgramCounter(), debug,
                        false);
                }
                // There is no step limit, so a program that never reaches HM keeps this loop
                // running; an exception from a step ends the run through the catch below.
                while (machine.step(debug)) {
                    // executa ate HM
                }
                // Closes the line that the program's output may have left open.
                System.out.println();
            } else if (comando == 'v' && total == 1) {
                System.out.println(machine.dumpRegisters());
            } else if (comando == 'm' && total == 3) {
                // Bounds are hex and inclusive; a start above the end prints an empty line.
                int inicio = Integer.parseInt(a[1], 16);
                int fim = Integer.parseInt(a[2], 16);
                StringBuilder saida = new StringBuilder();
                for (int e = inicio; e <= fim; e++) {
                    // Each row holds 16 bytes, counted from the given start, and opens with a
                    // four-digit address: m 0100 0111 prints a full row at 0100 and a row at 0110
                    // with two bytes.
                    if ((e - inicio) % 16 == 0) {
                        if (e > inicio) {
                            saida.append('\n');
                        }
                        saida.append(String.format("%04x:", e));
                    }
                    saida.append(' ').append(
                        machine.readMemory(e >> 8, e & 0xff));
                }
                System.out.println(saida.toString());
            } else if (comando == 's' && total == 1) {
                System.out.println(machine.listDevices());
            } else if (comando == 'a' && total == 5) {
                // Type and unit are parsed as decimal, unlike the hex addresses of r and m; only
                // the first character of the mode token is passed on.
                machine.attachDevice(Integer.parseInt(a[1]), Integer
                    .parseInt(a[2]), new FileDevice(a[3], a[4].charAt(0)));
            } else if (comando == 'x' && total == 3) {
                machine.detachDevice(Integer.parseInt(a[1]), Integer
                    .parseInt(a[2]));
            } else {
                // A known letter with the wrong token count also lands here, as "m 100" does.
                System.out.println(new StringBuilder("Comando invalido: ")
                    .append(linha.trim()).append(" (h lista os comandos)")
                    .toString());
            }
        } catch (Exception ex) {
            // An exception with no message falls back to toString; a division by zero in a run
            // prints "Erro: / by zero".
            System.out.println(new StringBuilder("Erro: ").append(
                ex.getMessage() != null ? ex.getMessage() : ex.toString())
                .toString());
        }
    }
}
