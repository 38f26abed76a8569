// Local Parse server for the app (stands in for its hosted Parse backend), on PostgreSQL.
// `node server.js` serves; `node server.js load` loads the sample data when there is no Book yet.
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const PARSE_PORT = Number(process.env.PARSE_PORT || 1337);
const PG_PORT = Number(process.env.PG_PORT || 5433);
const DATA_DIR = path.resolve(process.env.PARSE_DATA_DIR || '/tmp/garvavan-parse-server');
const SERVER_URL = `http://127.0.0.1:${PARSE_PORT}/parse`;
const APP_ID = 'garvavan';
const MASTER_KEY = 'garvavan-master-key';

// Stands in for a mail server: each mail becomes one line of <data dir>/mail.log.
const mailLog = (line) => fs.appendFileSync(path.join(DATA_DIR, 'mail.log'), line + '\n');
const emailAdapter = {
  sendPasswordResetEmail: ({ link, user }) => mailLog(`password reset to=${user.get('email')} link=${link}`),
  sendMail: ({ to, subject, text }) => mailLog(`mail to=${to} subject=${JSON.stringify(subject)} text=${JSON.stringify(text)}`),
};

// parse-server 9.10.0 answers a reset for an unknown address with OBJECT_NOT_FOUND (101) even when
// resetPasswordSuccessOnInvalidEmail is false; the app expects EMAIL_NOT_FOUND (205) there.
function emailNotFound(req, res, next) {
  if (req.path === '/parse/requestPasswordReset') {
    const json = res.json.bind(res);
    res.json = (body) => json(body && body.code === 101 ? { ...body, code: 205 } : body);
  }
  next();
}

async function serve() {
  process.chdir(DATA_DIR); // the files adapter keeps its files under ./files
  const { ParseServer } = require('parse-server');
  const FSFilesAdapter = require('@parse/fs-files-adapter');
  await ParseServer.startApp({
    databaseURI: `postgres://postgres@127.0.0.1:${PG_PORT}/garvavan`,
    appId: APP_ID,
    clientKey: 'garvavan-client-key',
    masterKey: MASTER_KEY,
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    appName: 'Garvavan',
    port: PARSE_PORT,
    host: '127.0.0.1',
    mountPath: '/parse',
    middleware: emailNotFound,
    logsFolder: path.join(DATA_DIR, 'logs'),
    filesAdapter: new FSFilesAdapter(),
    emailAdapter,
    allowClientClassCreation: false,
    verifyUserEmails: false,
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  });
}

async function rest(method, route, body, contentType = 'application/json') {
  const res = await fetch(SERVER_URL + route, {
    method,
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': contentType },
    body: body === undefined || Buffer.isBuffer(body) ? body : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

// A 1x1 PNG.
function png() {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])));
    return Buffer.concat([len, Buffer.from(type), data, crc]);
  };
  const ihdr = Buffer.from([0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0]); // 1x1, 8-bit RGB
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.from([0, 0x33, 0x66, 0x99]))),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

// A one-page PDF showing `title`.
function pdf(title) {
  const stream = `BT /F1 24 Tf 72 720 Td (${title}) Tj ET`;
  const objects = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${stream.length} >>\nstream\n${stream}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let out = '%PDF-1.4\n';
  const offsets = objects.map((body, i) => {
    const offset = out.length;
    out += `${i + 1} 0 obj\n${body}\nendobj\n`;
    return offset;
  });
  const xref = out.length;
  out += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n`;
  out += offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('');
  out += `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

async function file(name, data, contentType) {
  const { name: stored } = await rest('POST', `/files/${name}`, data, contentType);
  return { __type: 'File', name: stored };
}

const publicRead = { get: { '*': true }, find: { '*': true }, count: { '*': true }, create: {}, update: {}, delete: {}, addField: {} };

async function load() {
  const { results } = await rest('GET', '/classes/Book?limit=1');
  if (results.length > 0) return console.log('sample data already there');

  await rest('PUT', '/schemas/_User', {
    className: '_User',
    fields: { role: { type: 'String' }, phone: { type: 'String' }, city: { type: 'String' }, yearOfBirth: { type: 'Number' }, gender: { type: 'String' } },
  });
  const string = { type: 'String' };
  await rest('POST', '/schemas/Book', {
    className: 'Book',
    fields: { name: string, publisher: string, edition: string, grade: string, term: string, cover: { type: 'File' } },
    classLevelPermissions: publicRead,
  });
  await rest('POST', '/schemas/Exercise', {
    className: 'Exercise',
    fields: { number: string, pdf: { type: 'File' }, book: { type: 'Pointer', targetClass: 'Book' } },
    classLevelPermissions: publicRead,
  });

  const books = [
    { name: 'Mathematics 1', publisher: 'Garvavan Press', edition: '2019', grade: '1', term: '1', numbers: ['1', '2', '10', '12', '21'], cover: true },
    { name: 'Science 1', publisher: 'Garvavan Press', edition: '2018', grade: '1', term: '2', numbers: ['1', '2', '3'] },
    { name: 'Mathematics 2', publisher: 'Garvavan Press', edition: '2019', grade: '2', term: '1', numbers: ['1', '2', '3'] },
  ];
  for (const { numbers, cover, ...fields } of books) {
    if (cover) fields.cover = await file('cover.png', png(), 'image/png');
    const { objectId } = await rest('POST', '/classes/Book', fields);
    for (const number of numbers) {
      await rest('POST', '/classes/Exercise', {
        number,
        pdf: await file(`exercise-${number}.pdf`, pdf(`${fields.name}, exercise ${number}`), 'application/pdf'),
        book: { __type: 'Pointer', className: 'Book', objectId },
      });
    }
  }

  await rest('POST', '/users', { username: 'student@example.com', email: 'student@example.com', password: 'password1', role: 'Free' });
  console.log(`sample data loaded (${books.length} books)`);
}

(process.argv[2] === 'load' ? load() : serve()).catch((e) => {
  console.error(e);
  process.exit(1);
});
